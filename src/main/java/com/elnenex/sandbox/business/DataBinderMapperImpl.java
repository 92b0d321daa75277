/*
 * Turns the Android layout resource ids of this module into their generated binding objects, and
 * translates between layout tags, resource ids and binding variable names. A static table first
 * maps each R.layout id to a private constant from 1 to 22. getDataBinder switches on that
 * constant, checks that the root view's tag is the matching "layout/<name>_0" string, and then
 * builds the matching BindingImpl. getLayoutId goes the other way, from a tag string back to the
 * R.layout id, through a second table that must use the same tag strings. convertBrIdToString and
 * collectDependencies only read fixed tables or build fixed objects, and they keep no state
 * between calls.
 */
package com.elnenex.sandbox.business;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.elnenex.sandbox.business.databinding.ActivityAreaSelectorBindingImpl;
import com.elnenex.sandbox.business.databinding.ActivityExchangeCenterBindingImpl;
import com.elnenex.sandbox.business.databinding.ActivityExchangeDetailBindingImpl;
import com.elnenex.sandbox.business.databinding.ActivityExchangeRecordBindingImpl;
import com.elnenex.sandbox.business.databinding.ActivityExchangeResultBindingImpl;
import com.elnenex.sandbox.business.databinding.ActivityMissionCenterBindingImpl;
import com.elnenex.sandbox.business.databinding.ActivityOrderConfirmBindingImpl;
import com.elnenex.sandbox.business.databinding.ActivityUpdateAddressBindingImpl;
import com.elnenex.sandbox.business.databinding.DialogTipActivityBindingImpl;
import com.elnenex.sandbox.business.databinding.IncludeMissionTopBindingImpl;
import com.elnenex.sandbox.business.databinding.IncludeMissionTopWhiteBindingImpl;
import com.elnenex.sandbox.business.databinding.ItemExchangeCenterBindingImpl;
import com.elnenex.sandbox.business.databinding.ItemExchangeCenterHeaderBindingImpl;
import com.elnenex.sandbox.business.databinding.ItemExchangeRecordBindingImpl;
import com.elnenex.sandbox.business.databinding.ItemMissionDailyBindingImpl;
import com.elnenex.sandbox.business.databinding.ItemMissionGroupBindingImpl;
import com.elnenex.sandbox.business.databinding.ItemMissionHeaderBindingImpl;
import com.elnenex.sandbox.business.databinding.ItemMissionSignInBindingImpl;
import com.elnenex.sandbox.business.databinding.LayoutRecyclerviewBindingImpl;
import com.elnenex.sandbox.business.databinding.VLoadingLayoutBindingImpl;
import com.elnenex.sandbox.business.databinding.VNetworkErrorLayoutBindingImpl;
import com.elnenex.sandbox.business.databinding.ViewMissionSignInBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * DataBinder mapper for the business package
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * The local constants start at 1, not 0, because SparseIntArray.get returns 0 for a missing key.
   * The checks "> 0" in both getDataBinder overloads use 0 to mean "not a layout of this module",
   * so no constant may ever be 0.
   */
  private static final int LAYOUT_ACTIVITYAREASELECTOR = 1;

  private static final int LAYOUT_ACTIVITYEXCHANGECENTER = 2;

  private static final int LAYOUT_ACTIVITYEXCHANGEDETAIL = 3;

  private static final int LAYOUT_ACTIVITYEXCHANGERECORD = 4;

  private static final int LAYOUT_ACTIVITYEXCHANGERESULT = 5;

  private static final int LAYOUT_ACTIVITYMISSIONCENTER = 6;

  private static final int LAYOUT_ACTIVITYORDERCONFIRM = 7;

  private static final int LAYOUT_ACTIVITYUPDATEADDRESS = 8;

  private static final int LAYOUT_DIALOGTIPACTIVITY = 9;

  private static final int LAYOUT_INCLUDEMISSIONTOP = 10;

  private static final int LAYOUT_INCLUDEMISSIONTOPWHITE = 11;

  private static final int LAYOUT_ITEMEXCHANGECENTER = 12;

  private static final int LAYOUT_ITEMEXCHANGECENTERHEADER = 13;

  private static final int LAYOUT_ITEMEXCHANGERECORD = 14;

  private static final int LAYOUT_ITEMMISSIONDAILY = 15;

  private static final int LAYOUT_ITEMMISSIONGROUP = 16;

  private static final int LAYOUT_ITEMMISSIONHEADER = 17;

  private static final int LAYOUT_ITEMMISSIONSIGNIN = 18;

  private static final int LAYOUT_LAYOUTRECYCLERVIEW = 19;

  private static final int LAYOUT_VLOADINGLAYOUT = 20;

  private static final int LAYOUT_VNETWORKERRORLAYOUT = 21;

  private static final int LAYOUT_VIEWMISSIONSIGNIN = 22;

  /**
   * Keys are R.layout resource ids and values are the local constants above. The capacity of 22
   * matches the 22 puts in the static block below, so adding a layout means adding a constant, a
   * put here, a switch case and a tag entry in InnerLayoutIdLookup.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(22);

  static {
    // Filled once when the class is initialised and never changed afterwards. For example, a
    // lookup of R.layout.activity_area_selector yields 1, which selects the
    // LAYOUT_ACTIVITYAREASELECTOR case in getDataBinder.
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.elnenex.sandbox.business.R.layout.activity_area_selector, LAYOUT_ACTIVITYAREASELECTOR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.elnenex.sandbox.business.R.layout.activity_exchange_center, LAYOUT_ACTIVITYEXCHANGECENTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.elnenex.sandbox.business.R.layout.activity_exchange_detail, LAYOUT_ACTIVITYEXCHANGEDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.elnenex.sandbox.business.R.layout.activity_exchange_record, LAYOUT_ACTIVITYEXCHANGERECORD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.elnenex.sandbox.business.R.layout.activity_exchange_result, LAYOUT_ACTIVITYEXCHANGERESULT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.elnenex.sandbox.business.R.layout.activity_mission_center, LAYOUT_ACTIVITYMISSIONCENTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.elnenex.sandbox.business.R.layout.activity_order_confirm, LAYOUT_ACTIVITYORDERCONFIRM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.elnenex.sandbox.business.R.layout.activity_update_address, LAYOUT_ACTIVITYUPDATEADDRESS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.elnenex.sandbox.business.R.layout.dialog_tip_activity, LAYOUT_DIALOGTIPACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.elnenex.sandbox.business.R.layout.include_mission_top, LAYOUT_INCLUDEMISSIONTOP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.elnenex.sandbox.business.R.layout.include_mission_top_white, LAYOUT_INCLUDEMISSIONTOPWHITE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.elnenex.sandbox.business.R.layout.item_exchange_center, LAYOUT_ITEMEXCHANGECENTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.elnenex.sandbox.business.R.layout.item_exchange_center_header, LAYOUT_ITEMEXCHANGECENTERHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.elnenex.sandbox.business.R.layout.item_exchange_record, LAYOUT_ITEMEXCHANGERECORD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.elnenex.sandbox.business.R.layout.item_mission_daily, LAYOUT_ITEMMISSIONDAILY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.elnenex.sandbox.business.R.layout.item_mission_group, LAYOUT_ITEMMISSIONGROUP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.elnenex.sandbox.business.R.layout.item_mission_header, LAYOUT_ITEMMISSIONHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.elnenex.sandbox.business.R.layout.item_mission_sign_in, LAYOUT_ITEMMISSIONSIGNIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.elnenex.sandbox.business.R.layout.layout_recyclerview, LAYOUT_LAYOUTRECYCLERVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.elnenex.sandbox.business.R.layout.v_loading_layout, LAYOUT_VLOADINGLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.elnenex.sandbox.business.R.layout.v_network_error_layout, LAYOUT_VNETWORKERRORLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.elnenex.sandbox.business.R.layout.view_mission_sign_in, LAYOUT_VIEWMISSIONSIGNIN);
  }

  /**
   * Builds the binding for a single root view. An unknown layoutId returns null, a known layout
   * with an untagged view throws RuntimeException, and a tag that does not match throws
   * IllegalArgumentException. For example, layoutId R.layout.item_mission_daily looks up to 15, so
   * the view's tag must equal "layout/item_mission_daily_0" or the call throws.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // The result is 0 for any id that is not in the table, and that 0 skips straight to the final
    // return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only after the layout is known to belong to this module. A null tag is
      // rejected before the switch, so the equals checks below never see null.
      Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each of the 22 constants has a case, and every case either returns a binding or throws, so
      // control never falls through from one case to the next. There is no default branch, so a
      // constant with no case would end at return null.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYAREASELECTOR: {
          // The literal is the receiver of equals, so a tag that is not a String simply compares
          // false. It then reaches the throw, where string concatenation prints it through its
          // toString.
          if ("layout/activity_area_selector_0".equals(tag)) {
            return new ActivityAreaSelectorBindingImpl(component, view);
          }
          // The message names the expected layout and the tag actually received, which is the
          // quickest way to spot a view that was inflated from a different layout file.
          throw new IllegalArgumentException("The tag for activity_area_selector is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYEXCHANGECENTER: {
          if ("layout/activity_exchange_center_0".equals(tag)) {
            return new ActivityExchangeCenterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_exchange_center is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYEXCHANGEDETAIL: {
          if ("layout/activity_exchange_detail_0".equals(tag)) {
            return new ActivityExchangeDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_exchange_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYEXCHANGERECORD: {
          if ("layout/activity_exchange_record_0".equals(tag)) {
            return new ActivityExchangeRecordBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_exchange_record is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYEXCHANGERESULT: {
          if ("layout/activity_exchange_result_0".equals(tag)) {
            return new ActivityExchangeResultBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_exchange_result is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMISSIONCENTER: {
          if ("layout/activity_mission_center_0".equals(tag)) {
            return new ActivityMissionCenterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_mission_center is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYORDERCONFIRM: {
          if ("layout/activity_order_confirm_0".equals(tag)) {
            return new ActivityOrderConfirmBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_order_confirm is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYUPDATEADDRESS: {
          if ("layout/activity_update_address_0".equals(tag)) {
            return new ActivityUpdateAddressBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_update_address is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGTIPACTIVITY: {
          if ("layout/dialog_tip_activity_0".equals(tag)) {
            return new DialogTipActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_tip_activity is invalid. Received: " + tag);
        }
        case  LAYOUT_INCLUDEMISSIONTOP: {
          if ("layout/include_mission_top_0".equals(tag)) {
            return new IncludeMissionTopBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for include_mission_top is invalid. Received: " + tag);
        }
        case  LAYOUT_INCLUDEMISSIONTOPWHITE: {
          if ("layout/include_mission_top_white_0".equals(tag)) {
            return new IncludeMissionTopWhiteBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for include_mission_top_white is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMEXCHANGECENTER: {
          if ("layout/item_exchange_center_0".equals(tag)) {
            return new ItemExchangeCenterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_exchange_center is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMEXCHANGECENTERHEADER: {
          if ("layout/item_exchange_center_header_0".equals(tag)) {
            return new ItemExchangeCenterHeaderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_exchange_center_header is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMEXCHANGERECORD: {
          if ("layout/item_exchange_record_0".equals(tag)) {
            return new ItemExchangeRecordBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_exchange_record is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMMISSIONDAILY: {
          if ("layout/item_mission_daily_0".equals(tag)) {
            return new ItemMissionDailyBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_mission_daily is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMMISSIONGROUP: {
          if ("layout/item_mission_group_0".equals(tag)) {
            return new ItemMissionGroupBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_mission_group is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMMISSIONHEADER: {
          if ("layout/item_mission_header_0".equals(tag)) {
            return new ItemMissionHeaderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_mission_header is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMMISSIONSIGNIN: {
          if ("layout/item_mission_sign_in_0".equals(tag)) {
            return new ItemMissionSignInBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_mission_sign_in is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTRECYCLERVIEW: {
          if ("layout/layout_recyclerview_0".equals(tag)) {
            return new LayoutRecyclerviewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_recyclerview is invalid. Received: " + tag);
        }
        case  LAYOUT_VLOADINGLAYOUT: {
          if ("layout/v_loading_layout_0".equals(tag)) {
            return new VLoadingLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for v_loading_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_VNETWORKERRORLAYOUT: {
          if ("layout/v_network_error_layout_0".equals(tag)) {
            return new VNetworkErrorLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for v_network_error_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWMISSIONSIGNIN: {
          if ("layout/view_mission_sign_in_0".equals(tag)) {
            return new ViewMissionSignInBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_mission_sign_in is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the lookup gave 0, meaning layoutId is not one of this module's 22
    // layouts.
    return null;
  }

  /**
   * Multi-view overload. A null or empty array returns null before any lookup. For a known layout
   * only views[0] is checked, and it throws if untagged. No path here builds a binding, so the
   * method returns null or throws.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first element is read, so a null tag on any later view in the array is never seen
      // here.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Reverse lookup from a layout tag string to its R.layout id. A null tag or a tag missing from
   * the map both give 0. For example, "layout/v_loading_layout_0" returns
   * R.layout.v_loading_layout, while "layout/v_loading_layout_1" returns 0, because only the "_0"
   * suffix is stored.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // HashMap.get gives null for an unknown key, and the ternary below checks for that before
    // unboxing, so an unknown tag cannot cause a NullPointerException.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Maps a binding variable id to its name through InnerBrLookup. SparseArray.get returns null for
   * a missing key, so any id outside 0 to 5 yields null. For example, 5 gives "viewModel" and 6
   * gives null.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Builds a new list of two new mapper instances on each call; nothing is cached in this class.
   * The initial capacity of 2 matches the two adds.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    // Mapper for the data binding base adapters library, named by its fully qualified class to
    // avoid clashing with this class's simple name.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    // Second dependency mapper, also named by its fully qualified class because it shares the
    // simple name DataBinderMapperImpl.
    result.add(new com.chad.library.DataBinderMapperImpl());
    return result;
  }

  /**
   * Kept in a nested class, so the Java class-initialisation rules build this table only on the
   * first access to InnerBrLookup.sKeys, which happens in convertBrIdToString, and not when the
   * outer class loads.
   */
  private static class InnerBrLookup {
    /**
     * The capacity of 6 matches the six puts. Ids are dense from 0 to 5, and each is paired with
     * exactly one name.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(6);

    static {
      // Id 0 is mapped to "_all", alongside the five named variables at ids 1 to 5.
      sKeys.put(0, "_all");
      sKeys.put(1, "activity");
      sKeys.put(2, "bean");
      sKeys.put(3, "loading");
      sKeys.put(4, "netError");
      sKeys.put(5, "viewModel");
    }
  }

  /**
   * Inverse direction of the switch in getDataBinder: each key here is the same tag literal a case
   * compares against, and each value is the R.layout id, not the local constant. Renaming a layout
   * therefore needs matching edits here and in the switch, or getLayoutId and getDataBinder will
   * disagree.
   */
  private static class InnerLayoutIdLookup {
    /**
     * The capacity of 22 matches the 22 puts. Keys are the full tag strings, including the
     * "layout/" prefix and the "_0" suffix.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(22);

    static {
      // Like InnerBrLookup, this nested class is initialised lazily on the first call to
      // getLayoutId that reaches the map. For example, the first key below resolves to
      // R.layout.activity_area_selector, which INTERNAL_LAYOUT_ID_LOOKUP in turn maps to 1.
      sKeys.put("layout/activity_area_selector_0", com.elnenex.sandbox.business.R.layout.activity_area_selector);
      sKeys.put("layout/activity_exchange_center_0", com.elnenex.sandbox.business.R.layout.activity_exchange_center);
      sKeys.put("layout/activity_exchange_detail_0", com.elnenex.sandbox.business.R.layout.activity_exchange_detail);
      sKeys.put("layout/activity_exchange_record_0", com.elnenex.sandbox.business.R.layout.activity_exchange_record);
      sKeys.put("layout/activity_exchange_result_0", com.elnenex.sandbox.business.R.layout.activity_exchange_result);
      sKeys.put("layout/activity_mission_center_0", com.elnenex.sandbox.business.R.layout.activity_mission_center);
      sKeys.put("layout/activity_order_confirm_0", com.elnenex.sandbox.business.R.layout.activity_order_confirm);
      sKeys.put("layout/activity_update_address_0", com.elnenex.sandbox.business.R.layout.activity_update_address);
      sKeys.put("layout/dialog_tip_activity_0", com.elnenex.sandbox.business.R.layout.dialog_tip_activity);
      sKeys.put("layout/include_mission_top_0", com.elnenex.sandbox.business.R.layout.include_mission_top);
      sKeys.put("layout/include_mission_top_white_0", com.elnenex.sandbox.business.R.layout.include_mission_top_white);
      sKeys.put("layout/item_exchange_center_0", com.elnenex.sandbox.business.R.layout.item_exchange_center);
      sKeys.put("layout/item_exchange_center_header_0", com.elnenex.sandbox.business.R.layout.item_exchange_center_header);
      sKeys.put("layout/item_exchange_record_0", com.elnenex.sandbox.business.R.layout.item_exchange_record);
      sKeys.put("layout/item_mission_daily_0", com.elnenex.sandbox.business.R.layout.item_mission_daily);
      sKeys.put("layout/item_mission_group_0", com.elnenex.sandbox.business.R.layout.item_mission_group);
      sKeys.put("layout/item_mission_header_0", com.elnenex.sandbox.business.R.layout.item_mission_header);
      sKeys.put("layout/item_mission_sign_in_0", com.elnenex.sandbox.business.R.layout.item_mission_sign_in);
      sKeys.put("layout/layout_recyclerview_0", com.elnenex.sandbox.business.R.layout.layout_recyclerview);
      sKeys.put("layout/v_loading_layout_0", com.elnenex.sandbox.business.R.layout.v_loading_layout);
      sKeys.put("layout/v_network_error_layout_0", com.elnenex.sandbox.business.R.layout.v_network_error_layout);
      sKeys.put("layout/view_mission_sign_in_0", com.elnenex.sandbox.business.R.layout.view_mission_sign_in);
    }
  }
}
