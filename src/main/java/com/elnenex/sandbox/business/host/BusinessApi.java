package com.elnenex.sandbox.business.host;

/**
 * Type of the API object handed to view models by APIViewModelFactory.
 */
public interface BusinessApi {

}
