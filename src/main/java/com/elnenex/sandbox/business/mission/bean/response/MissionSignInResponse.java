/*
 * A sign-in reply that carries nothing beyond the shared code and message.
 */
package com.elnenex.sandbox.business.mission.bean.response;

import com.elnenex.sandbox.business.model.BaseResponseModel;

public class MissionSignInResponse extends BaseResponseModel {
}
