/*
 * Makes the business module's binding mapper part of the merged lookup, so that module's layouts
 * get their bindings.
 */
package androidx.databinding;

/**
 * The app's mapper, which DataBindingUtil loads by this name: the business layouts' mapper and
 * those it depends on.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    // Added in the constructor, so the business mapper is part of the lookup from the first use.
    addMapper(new com.elnenex.sandbox.business.DataBinderMapperImpl());
  }
}
