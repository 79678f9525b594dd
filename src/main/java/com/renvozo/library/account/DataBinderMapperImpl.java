/*
 * Lets the androidx data binding runtime turn this module's layout resources into their binding
 * classes. A layout resource id is first translated through INTERNAL_LAYOUT_ID_LOOKUP to a local
 * index from 1 to 27. The switch then checks the root view's tag against the expected
 * "layout/<name>_0" string before it builds the matching binding. InnerLayoutIdLookup answers the
 * reverse question, tag string to resource id, and InnerBrLookup turns binding variable ids into
 * names. collectDependencies adds the base adapters mapper.
 */
package com.renvozo.library.account;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.renvozo.library.account.databinding.AccountItemThirdPartyBindingImpl;
import com.renvozo.library.account.databinding.AccountLayoutLogoBindingImpl;
import com.renvozo.library.account.databinding.AccountLayoutQuickLoginBindingImpl;
import com.renvozo.library.account.databinding.AccountPlatformExpandableFragmentBindingImpl;
import com.renvozo.library.account.databinding.MeltaZaLoginScreenRecentFragmentBindingImpl;
import com.renvozo.library.account.databinding.MeltaZaQuickLoginDialogBindingImpl;
import com.renvozo.library.account.databinding.AccountViewVerifyCodeBindingImpl;
import com.renvozo.library.account.databinding.MeltazaHalfScreenTitileBarBindingImpl;
import com.renvozo.library.account.databinding.MeltazaLoginAgreeLayoutBindingImpl;
import com.renvozo.library.account.databinding.MeltazaLoginEmailActivityBindingImpl;
import com.renvozo.library.account.databinding.MeltazaLoginPhoneActivityBindingImpl;
import com.renvozo.library.account.databinding.MeltazaLoginQuickActivityBindingImpl;
import com.renvozo.library.account.databinding.MeltazaLoginRecentActivityBindingImpl;
import com.renvozo.library.account.databinding.MeltazaLoginScreenSsoFragmentBindingImpl;
import com.renvozo.library.account.databinding.MeltazaLoginSmsActivityBindingImpl;
import com.renvozo.library.account.databinding.MeltazaLoginSmsFragmentBindingImpl;
import com.renvozo.library.account.databinding.MeltazaLoginSmsInputFragmentBindingImpl;
import com.renvozo.library.account.databinding.MeltazaLoginSmsVerifyFragmentBindingImpl;
import com.renvozo.library.account.databinding.MeltazaLoginSsoActivityBindingImpl;
import com.renvozo.library.account.databinding.MeltazaLoginTipBubbleLayoutBindingImpl;
import com.renvozo.library.account.databinding.MeltazaNewTopLayoutBindingImpl;
import com.renvozo.library.account.databinding.MeltazaPlatformLoginActivityBindingImpl;
import com.renvozo.library.account.databinding.MeltazaPlatformLoginDialogFragmentBindingImpl;
import com.renvozo.library.account.databinding.MeltazaRegisterEmailActivityBindingImpl;
import com.renvozo.library.account.databinding.ActivityAccountCloudDiskLoginBindingImpl;
import com.renvozo.library.account.databinding.ActivityAccountCloudDiskSmsLoginBindingImpl;
import com.renvozo.library.account.databinding.CommonCloudDiskBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds no instance state. Every table is static and is filled once by a static initializer when
 * the class loads, so instances differ only in identity.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local indices start at 1 because SparseIntArray.get returns 0 for a missing key. That lets 0
   * mean "not a layout of this module" in both getDataBinder overloads.
   */
  private static final int LAYOUT_ACCOUNTITEMTHIRDPARTY = 1;

  private static final int LAYOUT_ACCOUNTLAYOUTLOGO = 2;

  private static final int LAYOUT_ACCOUNTLAYOUTQUICKLOGIN = 3;

  private static final int LAYOUT_ACCOUNTPLATFORMEXPANDABLEFRAGMENT = 4;

  private static final int LAYOUT_ACCOUNTSDKLOGINSCREENRECENTFRAGMENT = 5;

  private static final int LAYOUT_ACCOUNTSDKQUICKLOGINDIALOG = 6;

  private static final int LAYOUT_ACCOUNTVIEWVERIFYCODE = 7;

  /**
   * From here on the constant names do not spell the layout they stand for; this one pairs with
   * meltaza_half_screen_titile_bar. The puts in the static block below decide the real mapping,
   * not the constant's name.
   */
  private static final int LAYOUT_ACCOUNTSDKHALFSCREENTITILEBAR = 8;

  private static final int LAYOUT_ACCOUNTSDKLOGINAGREELAYOUT = 9;

  private static final int LAYOUT_ACCOUNTSDKLOGINEMAILACTIVITY = 10;

  private static final int LAYOUT_ACCOUNTSDKLOGINPHONEACTIVITY = 11;

  private static final int LAYOUT_ACCOUNTSDKLOGINQUICKACTIVITY = 12;

  private static final int LAYOUT_ACCOUNTSDKLOGINRECENTACTIVITY = 13;

  private static final int LAYOUT_ACCOUNTSDKLOGINSCREENSSOFRAGMENT = 14;

  private static final int LAYOUT_ACCOUNTSDKLOGINSMSACTIVITY = 15;

  private static final int LAYOUT_ACCOUNTSDKLOGINSMSFRAGMENT = 16;

  private static final int LAYOUT_ACCOUNTSDKLOGINSMSINPUTFRAGMENT = 17;

  private static final int LAYOUT_ACCOUNTSDKLOGINSMSVERIFYFRAGMENT = 18;

  private static final int LAYOUT_ACCOUNTSDKLOGINSSOACTIVITY = 19;

  private static final int LAYOUT_ACCOUNTSDKLOGINTIPBUBBLELAYOUT = 20;

  private static final int LAYOUT_ACCOUNTSDKNEWTOPLAYOUT = 21;

  private static final int LAYOUT_ACCOUNTSDKPLATFORMLOGINACTIVITY = 22;

  private static final int LAYOUT_ACCOUNTSDKPLATFORMLOGINDIALOGFRAGMENT = 23;

  private static final int LAYOUT_ACCOUNTSDKREGISTEREMAILACTIVITY = 24;

  private static final int LAYOUT_ACTIVITYACCOUNTCLOUDDISKLOGIN = 25;

  private static final int LAYOUT_ACTIVITYACCOUNTCLOUDDISKSMSLOGIN = 26;

  /**
   * 27 is both the highest index and the number of layouts. A new layout needs an unused index, a
   * put in this class's static block, a tag entry in InnerLayoutIdLookup and a case in
   * getDataBinder. With any of these missing it returns null or never matches.
   */
  private static final int LAYOUT_COMMONCLOUDDISK = 27;

  /**
   * Keyed by R.layout resource id and valued by the local index constants above. Capacity 27
   * equals the number of entries put in the static block.
   */
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(27);

  static {
    // Runs once at class load. A layout id absent from this block makes both getDataBinder
    // overloads return null for it.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.account_item_third_party, LAYOUT_ACCOUNTITEMTHIRDPARTY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.account_layout_logo, LAYOUT_ACCOUNTLAYOUTLOGO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.account_layout_quick_login, LAYOUT_ACCOUNTLAYOUTQUICKLOGIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.account_platform_expandable_fragment, LAYOUT_ACCOUNTPLATFORMEXPANDABLEFRAGMENT);
    // This layout is bound by MeltaZaLoginScreenRecentFragmentBindingImpl, so a binding class name
    // does not always follow its layout name. Search the switch by tag string, not by class name.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.account_sdk_login_screen_recent_fragment, LAYOUT_ACCOUNTSDKLOGINSCREENRECENTFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.account_sdk_quick_login_dialog, LAYOUT_ACCOUNTSDKQUICKLOGINDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.account_view_verify_code, LAYOUT_ACCOUNTVIEWVERIFYCODE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.meltaza_half_screen_titile_bar, LAYOUT_ACCOUNTSDKHALFSCREENTITILEBAR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.meltaza_login_agree_layout, LAYOUT_ACCOUNTSDKLOGINAGREELAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.meltaza_login_email_activity, LAYOUT_ACCOUNTSDKLOGINEMAILACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.meltaza_login_phone_activity, LAYOUT_ACCOUNTSDKLOGINPHONEACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.meltaza_login_quick_activity, LAYOUT_ACCOUNTSDKLOGINQUICKACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.meltaza_login_recent_activity, LAYOUT_ACCOUNTSDKLOGINRECENTACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.meltaza_login_screen_sso_fragment, LAYOUT_ACCOUNTSDKLOGINSCREENSSOFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.meltaza_login_sms_activity, LAYOUT_ACCOUNTSDKLOGINSMSACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.meltaza_login_sms_fragment, LAYOUT_ACCOUNTSDKLOGINSMSFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.meltaza_login_sms_input_fragment, LAYOUT_ACCOUNTSDKLOGINSMSINPUTFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.meltaza_login_sms_verify_fragment, LAYOUT_ACCOUNTSDKLOGINSMSVERIFYFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.meltaza_login_sso_activity, LAYOUT_ACCOUNTSDKLOGINSSOACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.meltaza_login_tip_bubble_layout, LAYOUT_ACCOUNTSDKLOGINTIPBUBBLELAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.meltaza_new_top_layout, LAYOUT_ACCOUNTSDKNEWTOPLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.meltaza_platform_login_activity, LAYOUT_ACCOUNTSDKPLATFORMLOGINACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.meltaza_platform_login_dialog_fragment, LAYOUT_ACCOUNTSDKPLATFORMLOGINDIALOGFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.meltaza_register_email_activity, LAYOUT_ACCOUNTSDKREGISTEREMAILACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_account_cloud_disk_login, LAYOUT_ACTIVITYACCOUNTCLOUDDISKLOGIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_account_cloud_disk_sms_login, LAYOUT_ACTIVITYACCOUNTCLOUDDISKSMSLOGIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.common_cloud_disk, LAYOUT_COMMONCLOUDDISK);
  }

  /**
   * Builds the binding for a single inflated root view. Example: R.layout.account_item_third_party
   * looks up to index 1, and the tag must equal "layout/account_item_third_party_0" to get an
   * AccountItemThirdPartyBindingImpl. Any other tag on that view throws IllegalArgumentException.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Gives 0 for any layout id not put in the static block. That skips the tag check and the
    // switch and goes straight to the null return.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only after the layout is known to belong here. A view from some other
      // layout therefore gets null even if it has no tag.
      final Object tag = view.getTag();
      // For a layout of this module, a missing root tag is an error rather than a miss, so the
      // call throws instead of returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACCOUNTITEMTHIRDPARTY: {
          // The expected string is the receiver of equals, so a non-String tag simply fails the
          // comparison and reaches the throw without a cast error.
          if("layout/account_item_third_party_0".equals(tag)) {
            return new AccountItemThirdPartyBindingImpl(component, view);
          }
          // The message includes the received tag so a view that carries another layout's tag can
          // be identified.
          throw new IllegalArgumentException("The tag for account_item_third_party is invalid. Received: " + tag);
        }
        case  LAYOUT_ACCOUNTLAYOUTLOGO: {
          if("layout/account_layout_logo_0".equals(tag)) {
            // This binding's constructor takes a View array, so the single view is wrapped in a
            // one-element array. The same applies to meltaza_half_screen_titile_bar and
            // meltaza_new_top_layout. These three are the only layouts the array overload below
            // handles.
            return new AccountLayoutLogoBindingImpl(component, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for account_layout_logo is invalid. Received: " + tag);
        }
        case  LAYOUT_ACCOUNTLAYOUTQUICKLOGIN: {
          if("layout/account_layout_quick_login_0".equals(tag)) {
            return new AccountLayoutQuickLoginBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for account_layout_quick_login is invalid. Received: " + tag);
        }
        case  LAYOUT_ACCOUNTPLATFORMEXPANDABLEFRAGMENT: {
          if("layout/account_platform_expandable_fragment_0".equals(tag)) {
            return new AccountPlatformExpandableFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for account_platform_expandable_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_ACCOUNTSDKLOGINSCREENRECENTFRAGMENT: {
          if("layout/account_sdk_login_screen_recent_fragment_0".equals(tag)) {
            // The MeltaZa class name differs in spelling from the other bindings, but the tag
            // still follows the layout name account_sdk_login_screen_recent_fragment.
            return new MeltaZaLoginScreenRecentFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for account_sdk_login_screen_recent_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_ACCOUNTSDKQUICKLOGINDIALOG: {
          if("layout/account_sdk_quick_login_dialog_0".equals(tag)) {
            return new MeltaZaQuickLoginDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for account_sdk_quick_login_dialog is invalid. Received: " + tag);
        }
        case  LAYOUT_ACCOUNTVIEWVERIFYCODE: {
          if("layout/account_view_verify_code_0".equals(tag)) {
            return new AccountViewVerifyCodeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for account_view_verify_code is invalid. Received: " + tag);
        }
        case  LAYOUT_ACCOUNTSDKHALFSCREENTITILEBAR: {
          if("layout/meltaza_half_screen_titile_bar_0".equals(tag)) {
            return new MeltazaHalfScreenTitileBarBindingImpl(component, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for meltaza_half_screen_titile_bar is invalid. Received: " + tag);
        }
        case  LAYOUT_ACCOUNTSDKLOGINAGREELAYOUT: {
          if("layout/meltaza_login_agree_layout_0".equals(tag)) {
            return new MeltazaLoginAgreeLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for meltaza_login_agree_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_ACCOUNTSDKLOGINEMAILACTIVITY: {
          if("layout/meltaza_login_email_activity_0".equals(tag)) {
            return new MeltazaLoginEmailActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for meltaza_login_email_activity is invalid. Received: " + tag);
        }
        case  LAYOUT_ACCOUNTSDKLOGINPHONEACTIVITY: {
          if("layout/meltaza_login_phone_activity_0".equals(tag)) {
            return new MeltazaLoginPhoneActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for meltaza_login_phone_activity is invalid. Received: " + tag);
        }
        case  LAYOUT_ACCOUNTSDKLOGINQUICKACTIVITY: {
          if("layout/meltaza_login_quick_activity_0".equals(tag)) {
            return new MeltazaLoginQuickActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for meltaza_login_quick_activity is invalid. Received: " + tag);
        }
        case  LAYOUT_ACCOUNTSDKLOGINRECENTACTIVITY: {
          if("layout/meltaza_login_recent_activity_0".equals(tag)) {
            return new MeltazaLoginRecentActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for meltaza_login_recent_activity is invalid. Received: " + tag);
        }
        case  LAYOUT_ACCOUNTSDKLOGINSCREENSSOFRAGMENT: {
          if("layout/meltaza_login_screen_sso_fragment_0".equals(tag)) {
            return new MeltazaLoginScreenSsoFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for meltaza_login_screen_sso_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_ACCOUNTSDKLOGINSMSACTIVITY: {
          if("layout/meltaza_login_sms_activity_0".equals(tag)) {
            return new MeltazaLoginSmsActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for meltaza_login_sms_activity is invalid. Received: " + tag);
        }
        case  LAYOUT_ACCOUNTSDKLOGINSMSFRAGMENT: {
          if("layout/meltaza_login_sms_fragment_0".equals(tag)) {
            return new MeltazaLoginSmsFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for meltaza_login_sms_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_ACCOUNTSDKLOGINSMSINPUTFRAGMENT: {
          if("layout/meltaza_login_sms_input_fragment_0".equals(tag)) {
            return new MeltazaLoginSmsInputFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for meltaza_login_sms_input_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_ACCOUNTSDKLOGINSMSVERIFYFRAGMENT: {
          if("layout/meltaza_login_sms_verify_fragment_0".equals(tag)) {
            return new MeltazaLoginSmsVerifyFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for meltaza_login_sms_verify_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_ACCOUNTSDKLOGINSSOACTIVITY: {
          if("layout/meltaza_login_sso_activity_0".equals(tag)) {
            return new MeltazaLoginSsoActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for meltaza_login_sso_activity is invalid. Received: " + tag);
        }
        case  LAYOUT_ACCOUNTSDKLOGINTIPBUBBLELAYOUT: {
          if("layout/meltaza_login_tip_bubble_layout_0".equals(tag)) {
            return new MeltazaLoginTipBubbleLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for meltaza_login_tip_bubble_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_ACCOUNTSDKNEWTOPLAYOUT: {
          if("layout/meltaza_new_top_layout_0".equals(tag)) {
            return new MeltazaNewTopLayoutBindingImpl(component, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for meltaza_new_top_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_ACCOUNTSDKPLATFORMLOGINACTIVITY: {
          if("layout/meltaza_platform_login_activity_0".equals(tag)) {
            return new MeltazaPlatformLoginActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for meltaza_platform_login_activity is invalid. Received: " + tag);
        }
        case  LAYOUT_ACCOUNTSDKPLATFORMLOGINDIALOGFRAGMENT: {
          if("layout/meltaza_platform_login_dialog_fragment_0".equals(tag)) {
            return new MeltazaPlatformLoginDialogFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for meltaza_platform_login_dialog_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_ACCOUNTSDKREGISTEREMAILACTIVITY: {
          if("layout/meltaza_register_email_activity_0".equals(tag)) {
            return new MeltazaRegisterEmailActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for meltaza_register_email_activity is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYACCOUNTCLOUDDISKLOGIN: {
          if("layout/activity_account_cloud_disk_login_0".equals(tag)) {
            // The cloud disk layouts follow the same tag rule as the rest: the layout name plus
            // "_0" under "layout/".
            return new ActivityAccountCloudDiskLoginBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_account_cloud_disk_login is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYACCOUNTCLOUDDISKSMSLOGIN: {
          if("layout/activity_account_cloud_disk_sms_login_0".equals(tag)) {
            return new ActivityAccountCloudDiskSmsLoginBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_account_cloud_disk_sms_login is invalid. Received: " + tag);
        }
        case  LAYOUT_COMMONCLOUDDISK: {
          if("layout/common_cloud_disk_0".equals(tag)) {
            return new CommonCloudDiskBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for common_cloud_disk is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the lookup returned 0. Every index the table can yield has a case that
    // either returns a binding or throws.
    return null;
  }

  /**
   * Receives several root views for one layout. Only views[0] has its tag checked, and the whole
   * array is handed to the binding constructor.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before views[0] is read, which avoids an index exception.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // A layout of this module with no case below, such as account_item_third_party, leaves the
    // switch and returns null. It still throws first if views[0] has no tag.
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACCOUNTLAYOUTLOGO: {
          if("layout/account_layout_logo_0".equals(tag)) {
            return new AccountLayoutLogoBindingImpl(component, views);
          }
          throw new IllegalArgumentException("The tag for account_layout_logo is invalid. Received: " + tag);
        }
        case  LAYOUT_ACCOUNTSDKHALFSCREENTITILEBAR: {
          if("layout/meltaza_half_screen_titile_bar_0".equals(tag)) {
            return new MeltazaHalfScreenTitileBarBindingImpl(component, views);
          }
          throw new IllegalArgumentException("The tag for meltaza_half_screen_titile_bar is invalid. Received: " + tag);
        }
        case  LAYOUT_ACCOUNTSDKNEWTOPLAYOUT: {
          if("layout/meltaza_new_top_layout_0".equals(tag)) {
            return new MeltazaNewTopLayoutBindingImpl(component, views);
          }
          throw new IllegalArgumentException("The tag for meltaza_new_top_layout is invalid. Received: " + tag);
        }
      }
    }
    // Reached for layouts outside this module and for this module's layouts that have no array
    // case.
    return null;
  }

  /**
   * Reverse lookup from a root tag string to its R.layout id. Example:
   * "layout/common_cloud_disk_0" yields R.layout.common_cloud_disk, while null or an unknown tag
   * yields 0.
   */
  @Override
  public int getLayoutId(String tag) {
    if(tag == null) {
      return 0;
    }
    // The map stores boxed Integers, so a miss comes back as null. It must be checked before
    // unboxing, or the return would throw NullPointerException.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Ids 0 to 11 map to names. Any other id returns null, since SparseArray.get yields null for a
   * missing key.
   */
  @Override
  public String convertBrIdToString(int localId) {
    return InnerBrLookup.sKeys.get(localId);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Written fully qualified because it has the same simple name as this class.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Maps binding variable ids to their names. Id 0 is "_all", and the remaining names follow in
   * alphabetical order from 1 to 11.
   */
  public static class InnerBrLookup {
    /**
     * Capacity 12 matches the ids 0 through 11 put below.
     */
    public static final SparseArray<String> sKeys = new SparseArray<String>(12);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "areaCode");
      sKeys.put(2, "login");
      sKeys.put(3, "loginViewModel");
      sKeys.put(4, "passwordLoginEnable");
      sKeys.put(5, "phoneNumber");
      sKeys.put(6, "platformMarginBottom");
      sKeys.put(7, "quicklogin");
      sKeys.put(8, "sceneType");
      sKeys.put(9, "showThirdPartyLogin");
      sKeys.put(10, "smallScreen");
      sKeys.put(11, "smsLoginMarginBottom");
    }
  }

  /**
   * The keys must match the tag strings that getDataBinder compares against. A tag changed in only
   * one place makes getLayoutId and getDataBinder disagree about the same view.
   */
  public static class InnerLayoutIdLookup {
    public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(27);

    static {
      // Every key is "layout/" plus the layout name plus "_0", and each maps back to the same
      // R.layout id used in INTERNAL_LAYOUT_ID_LOOKUP.
      sKeys.put("layout/account_item_third_party_0", R.layout.account_item_third_party);
      sKeys.put("layout/account_layout_logo_0", R.layout.account_layout_logo);
      sKeys.put("layout/account_layout_quick_login_0", R.layout.account_layout_quick_login);
      sKeys.put("layout/account_platform_expandable_fragment_0", R.layout.account_platform_expandable_fragment);
      sKeys.put("layout/account_sdk_login_screen_recent_fragment_0", R.layout.account_sdk_login_screen_recent_fragment);
      sKeys.put("layout/account_sdk_quick_login_dialog_0", R.layout.account_sdk_quick_login_dialog);
      sKeys.put("layout/account_view_verify_code_0", R.layout.account_view_verify_code);
      sKeys.put("layout/meltaza_half_screen_titile_bar_0", R.layout.meltaza_half_screen_titile_bar);
      sKeys.put("layout/meltaza_login_agree_layout_0", R.layout.meltaza_login_agree_layout);
      sKeys.put("layout/meltaza_login_email_activity_0", R.layout.meltaza_login_email_activity);
      sKeys.put("layout/meltaza_login_phone_activity_0", R.layout.meltaza_login_phone_activity);
      sKeys.put("layout/meltaza_login_quick_activity_0", R.layout.meltaza_login_quick_activity);
      sKeys.put("layout/meltaza_login_recent_activity_0", R.layout.meltaza_login_recent_activity);
      sKeys.put("layout/meltaza_login_screen_sso_fragment_0", R.layout.meltaza_login_screen_sso_fragment);
      sKeys.put("layout/meltaza_login_sms_activity_0", R.layout.meltaza_login_sms_activity);
      sKeys.put("layout/meltaza_login_sms_fragment_0", R.layout.meltaza_login_sms_fragment);
      sKeys.put("layout/meltaza_login_sms_input_fragment_0", R.layout.meltaza_login_sms_input_fragment);
      sKeys.put("layout/meltaza_login_sms_verify_fragment_0", R.layout.meltaza_login_sms_verify_fragment);
      sKeys.put("layout/meltaza_login_sso_activity_0", R.layout.meltaza_login_sso_activity);
      sKeys.put("layout/meltaza_login_tip_bubble_layout_0", R.layout.meltaza_login_tip_bubble_layout);
      sKeys.put("layout/meltaza_new_top_layout_0", R.layout.meltaza_new_top_layout);
      sKeys.put("layout/meltaza_platform_login_activity_0", R.layout.meltaza_platform_login_activity);
      sKeys.put("layout/meltaza_platform_login_dialog_fragment_0", R.layout.meltaza_platform_login_dialog_fragment);
      sKeys.put("layout/meltaza_register_email_activity_0", R.layout.meltaza_register_email_activity);
      sKeys.put("layout/activity_account_cloud_disk_login_0", R.layout.activity_account_cloud_disk_login);
      sKeys.put("layout/activity_account_cloud_disk_sms_login_0", R.layout.activity_account_cloud_disk_sms_login);
      sKeys.put("layout/common_cloud_disk_0", R.layout.common_cloud_disk);
    }
  }
}
