/*
 * Turns a layout resource id plus its inflated root view into the matching binding object for this
 * app's data-bound layouts. A resource id is first translated through INTERNAL_LAYOUT_ID_LOOKUP
 * into a local number from 1 to 28, which selects a switch case. That case then checks the root
 * view's tag string before constructing its binding class. getLayoutId runs the reverse direction,
 * from a tag string to a resource id, through InnerLayoutIdLookup, and convertBrIdToString turns
 * numeric binding-variable ids into their names through InnerBrLookup. All tables are static,
 * filled once in static initializers and only read afterwards, so every instance shares them.
 * collectDependencies adds two further mappers, one from the base adapters library and one from
 * the account library.
 */
package com.renvozo.dalvovia;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.renvozo.dalvovia.databinding.ActivityAboutBindingImpl;
import com.renvozo.dalvovia.databinding.ActivityAdBindingImpl;
import com.renvozo.dalvovia.databinding.ActivityAppConfigBindingImpl;
import com.renvozo.dalvovia.databinding.ActivityMainBindingImpl;
import com.renvozo.dalvovia.databinding.ActivityMemberCenterBindingImpl;
import com.renvozo.dalvovia.databinding.ActivityPrivacyBindingImpl;
import com.renvozo.dalvovia.databinding.ActivityServiceItemsBindingImpl;
import com.renvozo.dalvovia.databinding.ActivitySplashBindingImpl;
import com.renvozo.dalvovia.databinding.ActivityTBindingImpl;
import com.renvozo.dalvovia.databinding.DialogAppConfigBindingImpl;
import com.renvozo.dalvovia.databinding.DialogApplyNotificationBannerBindingImpl;
import com.renvozo.dalvovia.databinding.DialogApplyNotificationBindingImpl;
import com.renvozo.dalvovia.databinding.DialogNewLoadingBindingImpl;
import com.renvozo.dalvovia.databinding.DialogPermissionBindingImpl;
import com.renvozo.dalvovia.databinding.DialogPrivacyBindingImpl;
import com.renvozo.dalvovia.databinding.DialogPromptBindingImpl;
import com.renvozo.dalvovia.databinding.DialogShareBindingImpl;
import com.renvozo.dalvovia.databinding.DialogUpdateBindingImpl;
import com.renvozo.dalvovia.databinding.FragmentAiBindingImpl;
import com.renvozo.dalvovia.databinding.FragmentCertificateClassifyBindingImpl;
import com.renvozo.dalvovia.databinding.FragmentHomeBindingImpl;
import com.renvozo.dalvovia.databinding.FragmentMeBindingImpl;
import com.renvozo.dalvovia.databinding.FragmentToolBindingImpl;
import com.renvozo.dalvovia.databinding.ItemIdentificationPhotoEquityBindingImpl;
import com.renvozo.dalvovia.databinding.ItemLoadStateFooterViewBindingImpl;
import com.renvozo.dalvovia.databinding.ItemMember88EquityBindingImpl;
import com.renvozo.dalvovia.databinding.ItemMemberEquityBindingImpl;
import com.renvozo.dalvovia.databinding.ListItemCertificateBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Unknown layout ids yield null rather than an exception, while a known id whose view has a
 * missing or wrong tag throws.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local layout numbers run densely from 1 to 28 and must stay positive, because getDataBinder
   * treats 0, which SparseIntArray.get returns for a missing key, as an unknown layout. Each
   * number must match exactly one put in the static block and one case label in getDataBinder.
   */
  private static final int LAYOUT_ACTIVITYABOUT = 1;

  private static final int LAYOUT_ACTIVITYAD = 2;

  private static final int LAYOUT_ACTIVITYAPPCONFIG = 3;

  private static final int LAYOUT_ACTIVITYMAIN = 4;

  private static final int LAYOUT_ACTIVITYMEMBERCENTER = 5;

  private static final int LAYOUT_ACTIVITYPRIVACY = 6;

  private static final int LAYOUT_ACTIVITYSERVICEITEMS = 7;

  private static final int LAYOUT_ACTIVITYSPLASH = 8;

  private static final int LAYOUT_ACTIVITYT = 9;

  private static final int LAYOUT_DIALOGAPPCONFIG = 10;

  private static final int LAYOUT_DIALOGAPPLYNOTIFICATION = 11;

  private static final int LAYOUT_DIALOGAPPLYNOTIFICATIONBANNER = 12;

  private static final int LAYOUT_DIALOGNEWLOADING = 13;

  private static final int LAYOUT_DIALOGPERMISSION = 14;

  private static final int LAYOUT_DIALOGPRIVACY = 15;

  private static final int LAYOUT_DIALOGPROMPT = 16;

  private static final int LAYOUT_DIALOGSHARE = 17;

  private static final int LAYOUT_DIALOGUPDATE = 18;

  private static final int LAYOUT_FRAGMENTAI = 19;

  private static final int LAYOUT_FRAGMENTCERTIFICATECLASSIFY = 20;

  private static final int LAYOUT_FRAGMENTHOME = 21;

  private static final int LAYOUT_FRAGMENTME = 22;

  private static final int LAYOUT_FRAGMENTTOOL = 23;

  private static final int LAYOUT_ITEMIDENTIFICATIONPHOTOEQUITY = 24;

  private static final int LAYOUT_ITEMLOADSTATEFOOTERVIEW = 25;

  private static final int LAYOUT_ITEMMEMBER88EQUITY = 26;

  private static final int LAYOUT_ITEMMEMBEREQUITY = 27;

  /**
   * The highest number, 28, equals the count of layouts and the initial capacity of both lookup
   * tables. Adding a layout means a new number, a put in each table and a new switch case.
   */
  private static final int LAYOUT_LISTITEMCERTIFICATE = 28;

  /**
   * Keyed by the R.layout resource id and valued by the local number above. It is public and
   * mutable, so any put elsewhere would change which binding getDataBinder builds.
   */
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(28);

  static {
    // Filled once when the class is initialized, before any method can run. The 28 puts here
    // mirror the 28 entries of InnerLayoutIdLookup one to one.
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.renvozo.dalvovia.R.layout.activity_about, LAYOUT_ACTIVITYABOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.renvozo.dalvovia.R.layout.activity_ad, LAYOUT_ACTIVITYAD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.renvozo.dalvovia.R.layout.activity_app_config, LAYOUT_ACTIVITYAPPCONFIG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.renvozo.dalvovia.R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.renvozo.dalvovia.R.layout.activity_member_center, LAYOUT_ACTIVITYMEMBERCENTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.renvozo.dalvovia.R.layout.activity_privacy, LAYOUT_ACTIVITYPRIVACY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.renvozo.dalvovia.R.layout.activity_service_items, LAYOUT_ACTIVITYSERVICEITEMS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.renvozo.dalvovia.R.layout.activity_splash, LAYOUT_ACTIVITYSPLASH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.renvozo.dalvovia.R.layout.activity_t, LAYOUT_ACTIVITYT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.renvozo.dalvovia.R.layout.dialog_app_config, LAYOUT_DIALOGAPPCONFIG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.renvozo.dalvovia.R.layout.dialog_apply_notification, LAYOUT_DIALOGAPPLYNOTIFICATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.renvozo.dalvovia.R.layout.dialog_apply_notification_banner, LAYOUT_DIALOGAPPLYNOTIFICATIONBANNER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.renvozo.dalvovia.R.layout.dialog_new_loading, LAYOUT_DIALOGNEWLOADING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.renvozo.dalvovia.R.layout.dialog_permission, LAYOUT_DIALOGPERMISSION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.renvozo.dalvovia.R.layout.dialog_privacy, LAYOUT_DIALOGPRIVACY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.renvozo.dalvovia.R.layout.dialog_prompt, LAYOUT_DIALOGPROMPT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.renvozo.dalvovia.R.layout.dialog_share, LAYOUT_DIALOGSHARE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.renvozo.dalvovia.R.layout.dialog_update, LAYOUT_DIALOGUPDATE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.renvozo.dalvovia.R.layout.fragment_ai, LAYOUT_FRAGMENTAI);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.renvozo.dalvovia.R.layout.fragment_certificate_classify, LAYOUT_FRAGMENTCERTIFICATECLASSIFY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.renvozo.dalvovia.R.layout.fragment_home, LAYOUT_FRAGMENTHOME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.renvozo.dalvovia.R.layout.fragment_me, LAYOUT_FRAGMENTME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.renvozo.dalvovia.R.layout.fragment_tool, LAYOUT_FRAGMENTTOOL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.renvozo.dalvovia.R.layout.item_identification_photo_equity, LAYOUT_ITEMIDENTIFICATIONPHOTOEQUITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.renvozo.dalvovia.R.layout.item_load_state_footer_view, LAYOUT_ITEMLOADSTATEFOOTERVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.renvozo.dalvovia.R.layout.item_member_88_equity, LAYOUT_ITEMMEMBER88EQUITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.renvozo.dalvovia.R.layout.item_member_equity, LAYOUT_ITEMMEMBEREQUITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.renvozo.dalvovia.R.layout.list_item_certificate, LAYOUT_LISTITEMCERTIFICATE);
  }

  /**
   * Builds the binding for a single root view in two steps: the resource id picks the case, then
   * the view's tag must equal that case's exact "layout/<name>_0" string. Example:
   * R.layout.fragment_home maps to 21, and a root tagged "layout/fragment_home_0" yields a new
   * FragmentHomeBindingImpl. A root with any other tag throws IllegalArgumentException naming
   * fragment_home and the tag it received.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A resource id absent from the table comes back as 0 here, not as an exception.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Only ids registered above pass this check. For any other id the tag is never read and the
    // method falls through to return null.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A known layout whose root has no tag fails at once, before the switch, so no case ever
      // sees a null tag.
      if(tag == null) {
        // A missing tag raises a plain RuntimeException, which keeps it distinct from the
        // IllegalArgumentException thrown for a tag that is present but wrong.
        throw new RuntimeException("view must have a tag");
      }
      // Every case either returns a new binding or throws. Control leaves the switch only for a
      // local number without a case, and the table above never produces one.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYABOUT: {
          // The constant comes first in equals, so a tag of any type is compared without a cast,
          // and a non-String tag simply fails to match. The "_0" suffix is part of the required
          // string, so a tag with any other suffix does not match.
          if ("layout/activity_about_0".equals(tag)) {
            return new ActivityAboutBindingImpl(component, view);
          }
          // Reached when the tag is set but differs from the expected string, for example
          // "layout/activity_about_1". The message includes the received tag to show what the view
          // actually held.
          throw new IllegalArgumentException("The tag for activity_about is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYAD: {
          if ("layout/activity_ad_0".equals(tag)) {
            return new ActivityAdBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_ad is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYAPPCONFIG: {
          if ("layout/activity_app_config_0".equals(tag)) {
            return new ActivityAppConfigBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_app_config is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMAIN: {
          if ("layout/activity_main_0".equals(tag)) {
            return new ActivityMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMEMBERCENTER: {
          if ("layout/activity_member_center_0".equals(tag)) {
            return new ActivityMemberCenterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_member_center is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPRIVACY: {
          if ("layout/activity_privacy_0".equals(tag)) {
            return new ActivityPrivacyBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_privacy is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSERVICEITEMS: {
          if ("layout/activity_service_items_0".equals(tag)) {
            return new ActivityServiceItemsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_service_items is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSPLASH: {
          if ("layout/activity_splash_0".equals(tag)) {
            return new ActivitySplashBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_splash is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYT: {
          if ("layout/activity_t_0".equals(tag)) {
            return new ActivityTBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_t is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGAPPCONFIG: {
          if ("layout/dialog_app_config_0".equals(tag)) {
            return new DialogAppConfigBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_app_config is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGAPPLYNOTIFICATION: {
          if ("layout/dialog_apply_notification_0".equals(tag)) {
            return new DialogApplyNotificationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_apply_notification is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGAPPLYNOTIFICATIONBANNER: {
          if ("layout/dialog_apply_notification_banner_0".equals(tag)) {
            return new DialogApplyNotificationBannerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_apply_notification_banner is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGNEWLOADING: {
          if ("layout/dialog_new_loading_0".equals(tag)) {
            return new DialogNewLoadingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_new_loading is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGPERMISSION: {
          if ("layout/dialog_permission_0".equals(tag)) {
            return new DialogPermissionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_permission is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGPRIVACY: {
          if ("layout/dialog_privacy_0".equals(tag)) {
            return new DialogPrivacyBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_privacy is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGPROMPT: {
          if ("layout/dialog_prompt_0".equals(tag)) {
            return new DialogPromptBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_prompt is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGSHARE: {
          if ("layout/dialog_share_0".equals(tag)) {
            return new DialogShareBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_share is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGUPDATE: {
          if ("layout/dialog_update_0".equals(tag)) {
            return new DialogUpdateBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_update is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTAI: {
          if ("layout/fragment_ai_0".equals(tag)) {
            return new FragmentAiBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_ai is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCERTIFICATECLASSIFY: {
          if ("layout/fragment_certificate_classify_0".equals(tag)) {
            return new FragmentCertificateClassifyBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_certificate_classify is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTHOME: {
          if ("layout/fragment_home_0".equals(tag)) {
            return new FragmentHomeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_home is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTME: {
          if ("layout/fragment_me_0".equals(tag)) {
            return new FragmentMeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_me is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTTOOL: {
          if ("layout/fragment_tool_0".equals(tag)) {
            return new FragmentToolBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_tool is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMIDENTIFICATIONPHOTOEQUITY: {
          if ("layout/item_identification_photo_equity_0".equals(tag)) {
            return new ItemIdentificationPhotoEquityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_identification_photo_equity is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMLOADSTATEFOOTERVIEW: {
          if ("layout/item_load_state_footer_view_0".equals(tag)) {
            return new ItemLoadStateFooterViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_load_state_footer_view is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMMEMBER88EQUITY: {
          if ("layout/item_member_88_equity_0".equals(tag)) {
            return new ItemMember88EquityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_member_88_equity is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMMEMBEREQUITY: {
          if ("layout/item_member_equity_0".equals(tag)) {
            return new ItemMemberEquityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_member_equity is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTITEMCERTIFICATE: {
          if ("layout/list_item_certificate_0".equals(tag)) {
            return new ListItemCertificateBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_item_certificate is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layout ids this mapper does not register.
    return null;
  }

  /**
   * Multi-root variant: it still throws on a missing tag for a known layout, but its switch has no
   * cases, so every call that gets past the checks ends in null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before the table is consulted, so views[0] below is
    // always in bounds.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked; the remaining views are never inspected.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  /**
   * Reverse of the tag check in getDataBinder: it turns a tag such as "layout/dialog_share_0" into
   * R.layout.dialog_share. It returns 0 for a null or unknown tag, so 0 means no layout to
   * callers.
   */
  @Override
  public int getLayoutId(String tag) {
    // The early return keeps null out of the HashMap lookup; a HashMap accepts a null key and
    // would simply miss.
    if (tag == null) {
      return 0;
    }
    // The Integer is unboxed only after the null check below, so a tag that is not in the table
    // gives 0 instead of a NullPointerException.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Maps a binding-variable id to its name through InnerBrLookup. An id outside 0 to 19 returns
   * null, because SparseArray.get gives null for a missing key. Example: 12 gives "phoneNumber".
   */
  @Override
  public String convertBrIdToString(int localId) {
     String tmpVal = InnerBrLookup.sKeys.get(localId);
     return tmpVal;
  }

  /**
   * Returns a fresh list on every call holding two mappers, in order: the base adapters mapper,
   * then the account library's mapper. The capacity of 2 matches the two adds.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.renvozo.library.account.DataBinderMapperImpl());
    return result;
  }

  /**
   * Initialized on first use of sKeys, separately from the outer class's static block.
   */
  public static class InnerBrLookup {
    /**
     * Ids 0 to 19 map to one name each; the capacity of 20 matches the entry count.
     */
    public static final SparseArray<String> sKeys = new SparseArray<String>(20);

    static {
      // Id 0 is "_all", and the remaining names follow in alphabetical order from 1. Renumbering
      // an entry changes the name convertBrIdToString reports for that id.
      sKeys.put(0, "_all");
      sKeys.put(1, "areaCode");
      sKeys.put(2, "certificate");
      sKeys.put(3, "clickListener");
      sKeys.put(4, "data");
      sKeys.put(5, "hasOrders");
      sKeys.put(6, "isOrderChange");
      sKeys.put(7, "isVivoChannel");
      sKeys.put(8, "login");
      sKeys.put(9, "loginViewModel");
      sKeys.put(10, "orderSelectedInfo");
      sKeys.put(11, "passwordLoginEnable");
      sKeys.put(12, "phoneNumber");
      sKeys.put(13, "platformMarginBottom");
      sKeys.put(14, "position");
      sKeys.put(15, "quicklogin");
      sKeys.put(16, "sceneType");
      sKeys.put(17, "showThirdPartyLogin");
      sKeys.put(18, "smallScreen");
      sKeys.put(19, "smsLoginMarginBottom");
    }
  }

  /**
   * Inverse of the tag checks in getDataBinder. Each key is the exact tag string a case compares
   * against, and each value is the resource id whose local number selects that case.
   */
  public static class InnerLayoutIdLookup {
    /**
     * Read-only after the static block, and its capacity of 28 matches the 28 entries below.
     */
    public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(28);

    static {
      // Each key must be spelled exactly as in the matching case of getDataBinder, or getLayoutId
      // and getDataBinder will disagree about that layout.
      sKeys.put("layout/activity_about_0", com.renvozo.dalvovia.R.layout.activity_about);
      sKeys.put("layout/activity_ad_0", com.renvozo.dalvovia.R.layout.activity_ad);
      sKeys.put("layout/activity_app_config_0", com.renvozo.dalvovia.R.layout.activity_app_config);
      sKeys.put("layout/activity_main_0", com.renvozo.dalvovia.R.layout.activity_main);
      sKeys.put("layout/activity_member_center_0", com.renvozo.dalvovia.R.layout.activity_member_center);
      sKeys.put("layout/activity_privacy_0", com.renvozo.dalvovia.R.layout.activity_privacy);
      sKeys.put("layout/activity_service_items_0", com.renvozo.dalvovia.R.layout.activity_service_items);
      sKeys.put("layout/activity_splash_0", com.renvozo.dalvovia.R.layout.activity_splash);
      sKeys.put("layout/activity_t_0", com.renvozo.dalvovia.R.layout.activity_t);
      sKeys.put("layout/dialog_app_config_0", com.renvozo.dalvovia.R.layout.dialog_app_config);
      sKeys.put("layout/dialog_apply_notification_0", com.renvozo.dalvovia.R.layout.dialog_apply_notification);
      sKeys.put("layout/dialog_apply_notification_banner_0", com.renvozo.dalvovia.R.layout.dialog_apply_notification_banner);
      sKeys.put("layout/dialog_new_loading_0", com.renvozo.dalvovia.R.layout.dialog_new_loading);
      sKeys.put("layout/dialog_permission_0", com.renvozo.dalvovia.R.layout.dialog_permission);
      sKeys.put("layout/dialog_privacy_0", com.renvozo.dalvovia.R.layout.dialog_privacy);
      sKeys.put("layout/dialog_prompt_0", com.renvozo.dalvovia.R.layout.dialog_prompt);
      sKeys.put("layout/dialog_share_0", com.renvozo.dalvovia.R.layout.dialog_share);
      sKeys.put("layout/dialog_update_0", com.renvozo.dalvovia.R.layout.dialog_update);
      sKeys.put("layout/fragment_ai_0", com.renvozo.dalvovia.R.layout.fragment_ai);
      sKeys.put("layout/fragment_certificate_classify_0", com.renvozo.dalvovia.R.layout.fragment_certificate_classify);
      sKeys.put("layout/fragment_home_0", com.renvozo.dalvovia.R.layout.fragment_home);
      sKeys.put("layout/fragment_me_0", com.renvozo.dalvovia.R.layout.fragment_me);
      sKeys.put("layout/fragment_tool_0", com.renvozo.dalvovia.R.layout.fragment_tool);
      sKeys.put("layout/item_identification_photo_equity_0", com.renvozo.dalvovia.R.layout.item_identification_photo_equity);
      sKeys.put("layout/item_load_state_footer_view_0", com.renvozo.dalvovia.R.layout.item_load_state_footer_view);
      sKeys.put("layout/item_member_88_equity_0", com.renvozo.dalvovia.R.layout.item_member_88_equity);
      sKeys.put("layout/item_member_equity_0", com.renvozo.dalvovia.R.layout.item_member_equity);
      sKeys.put("layout/list_item_certificate_0", com.renvozo.dalvovia.R.layout.list_item_certificate);
    }
  }
}
