/*
 * Shows a searchable list of names with dialing codes, grouped by a section letter, and returns
 * the entry the user taps. onCreate runs initView, then setupRecyclerView. setupRecyclerView calls
 * loadMobileCodeData, which parses a JSON stream into the static sectionMap, and then filterList,
 * which turns each non-empty section into a SectionAdapter inside one ConcatAdapter and feeds the
 * side bar. Each edit of the search box calls filterList again. A tap stores the code in the
 * static selectedCode and finishes with RESULT_OK and the bean under "MOBILE_CODE_BEAN". initView
 * must run first because filterList uses the views it looks up.
 */
package com.renvozo.library.account.city.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.JsonReader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvozo.library.account.R;
import com.renvozo.library.account.activity.BaseMeltaZaActivity;
import com.renvozo.library.account.city.util.MeltaZaMobileCodeBean;
import com.renvozo.library.account.util.AccountLanauageUtil;
import com.renvozo.library.account.util.MeltaZaLog;
import com.renvozo.library.account.widget.MeltaZaMDTopBarView;
import com.renvozo.library.account.widget.MeltaZaTopBar;
import com.renvozo.library.account.widget.AccountSideBar;

import com.renvozo.library.account.city.util.SectionKeyComparator;
import com.renvozo.library.account.city.util.PinyinConverter;
import com.renvozo.library.account.city.util.MobileCodeData;
import account.api.MeltaZa;
import account.api.TopBarMaterialDesignListener;
import app.account.ui.AccountUiConfig;
import app.account.ui.KeyboardUtils;
import app.res.ColorUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MeltaZaMobilePhoneCodeActivity extends BaseMeltaZaActivity {
    /**
     * Distance in adapter positions beyond which scrollToSection first jumps near the target
     * before doing the final positioning.
     */
    private static final int MAX_SCROLL_TARGET = 3;
    /**
     * Section keys are ordered by the SectionKeyComparator, and filterList walks them in
     * that order. This sets both the list order and the side-bar letter order.
     */
    public static final TreeMap<String, ArrayList<MeltaZaMobileCodeBean>> sectionMap =
            new TreeMap<>(new SectionKeyComparator());
    /**
     * Static, so the last picked code stays set after this activity finishes; it is written only
     * in onItemClick.
     */
    public static String selectedCode;
    public String areaTitle;
    public MeltaZaTopBar topBar;
    public RecyclerView recyclerView;
    public EditText searchEditText;
    public RelativeLayout emptyResultView;
    public AccountSideBar sideBar;
    /**
     * Makes onResume set the top bar title only on the first resume of this instance.
     */
    public boolean titleSet = false;

    /**
     * One holder class serves both the header and the child layout; findViewById returns null for
     * ids missing from the inflated layout, and onBindViewHolder relies on a null groupNameView to
     * tell a child row from a header.
     */
    public static class CodeViewHolder extends RecyclerView.ViewHolder {

        public TextView groupNameView;

        public TextView nameView;

        public TextView codeView;

        public View dividerView;

        public CodeViewHolder(@NonNull View itemView) {
            super(itemView);
            groupNameView = itemView.findViewById(R.id.tv_mobile_code_group_name);
            nameView = itemView.findViewById(R.id.tv_mobile_name);
            codeView = itemView.findViewById(R.id.tv_mobile_code);
            dividerView = itemView.findViewById(R.id.view_divide);
        }
    }

    /**
     * Maps a side-bar letter to its header position and puts that header at the top. Example:
     * first visible 20, target 5, gap 15 > 3, so it jumps to 8 and then aligns 5. First visible 0,
     * target 30 gives a jump to 27. First visible 6, target 5 is within 3, so only the offset
     * scroll runs.
     */
    private void scrollToSection(Map<String, Integer> items, String selectLetter) {
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        final Integer targetPosition = items.get(selectLetter);
        // A letter with no entry, such as a section removed by the current search, is ignored.
        if (targetPosition == null) {
            return;
        }

        // 距离较远时先跳到目标附近，再精确定位
        int i = layoutManager.findFirstVisibleItemPosition();
        int beforeScroll = MAX_SCROLL_TARGET;
        if (i > targetPosition) {
            if (i - targetPosition > beforeScroll) {
                beforeScroll = targetPosition + beforeScroll;
            } else {
                beforeScroll = targetPosition;
            }
        } else {
            if (targetPosition - i > beforeScroll) {
                beforeScroll = targetPosition - beforeScroll;
            } else {
                beforeScroll = targetPosition;
            }
        }
        // When the gap is small, beforeScroll equals the target and the extra jump is skipped.
        if (beforeScroll != targetPosition) {
            recyclerView.scrollToPosition(beforeScroll);
        }
        layoutManager.scrollToPositionWithOffset(targetPosition, 0);
    }


    /**
     * Adapter for one section: position 0 is the header and positions 1 to beans.size() are
     * entries. It is an inner class so a click can set the result on the activity and finish it.
     */
    public class SectionAdapter extends RecyclerView.Adapter<CodeViewHolder> {

        private static final int TYPE_GROUP = 0;
        public final List<MeltaZaMobileCodeBean> beans;
        public final String groupTitle;
        /**
         * filterList sets this only on the last section's adapter, so only the final row of the
         * whole list loses its divider.
         */
        public boolean hideLastDivider = false;

        public SectionAdapter(String groupTitle, List<MeltaZaMobileCodeBean> beans) {
            this.groupTitle = groupTitle;
            this.beans = beans;
        }

        /**
         * Returns early when isRapidClick reports true; otherwise the activity returns the bean
         * and closes.
         */
        private void onItemClick(MeltaZaMobileCodeBean bean, View view) {
            if (isRapidClick()) {
                return;
            }

            Intent result = new Intent();
            MeltaZaMobilePhoneCodeActivity.selectedCode = bean.getCode();
            result.putExtra("MOBILE_CODE_BEAN", bean);
            MeltaZaMobilePhoneCodeActivity.this.setResult(RESULT_OK, result);
            MeltaZaMobilePhoneCodeActivity.this.finish();
        }

        @Override
        public void onBindViewHolder(@NonNull CodeViewHolder holder, int position) {
            if (holder.groupNameView != null) {
                holder.groupNameView.setText(groupTitle);
            } else {
                MeltaZaMobileCodeBean bean;
                // Subtracts 1 because the header takes position 0, so position 1 shows beans[0].
                bean = beans.get(position - 1);
                holder.nameView.setText(bean.getName());
                holder.codeView.setText(String.format("+%s", bean.getCode()));
                // The last entry sits at position beans.size(); with 3 beans, that is position 3.
                if (hideLastDivider && position == beans.size()) {
                    holder.dividerView.setVisibility(View.GONE);
                } else {
                    holder.dividerView.setVisibility(View.VISIBLE);
                }
                // The listener is set again on every bind because recycled holders may carry an
                // earlier entry.
                holder.itemView.setOnClickListener(v -> {
                    onItemClick(bean, v);
                });
            }
        }


        @Override
        public int getItemCount() {
            // The extra item is the header; filterList creates adapters only for non-empty lists,
            // so each section shows at least two rows.
            return beans.size() + 1;
        }

        @NonNull
        @Override
        public CodeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            CodeViewHolder holder;
            if (viewType == TYPE_GROUP) {
                holder = new CodeViewHolder(
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.meltaza_mobile_code_group_item, parent, false));
                // A configured value above zero replaces the layout's own color; zero or less
                // keeps the layout default. The same rule applies to every color check below.
                if (AccountUiConfig.getGroupBackgroundColor() > 0) {
                    holder.itemView.setBackgroundColor(ColorUtils.getColor(
                            AccountUiConfig.getGroupBackgroundColor()));
                }
                if (AccountUiConfig.getGroupTextColor() > 0) {
                    holder.groupNameView.setTextColor(ColorUtils.getColor(
                            AccountUiConfig.getGroupTextColor()));
                }
            } else {
                holder = new CodeViewHolder(
                        LayoutInflater.from(
                                MeltaZaMobilePhoneCodeActivity.this.getApplicationContext())
                                .inflate(R.layout.meltaza_mobile_code_child_item, parent, false));
                if (AccountUiConfig.getCodeTextColor() > 0) {
                    holder.codeView.setTextColor(ColorUtils.getColor(
                            AccountUiConfig.getCodeTextColor()));
                }
                if (AccountUiConfig.getDividerColor() > 0) {
                    holder.dividerView.setBackgroundColor(ColorUtils.getColor(
                            AccountUiConfig.getDividerColor()));
                }

                if (AccountUiConfig.getNameTextColor() > 0) {
                    holder.nameView.setTextColor(ColorUtils.getColor(
                            AccountUiConfig.getNameTextColor()));
                }
                if (AccountUiConfig.getChildItemBackground() > 0) {
                    holder.itemView.setBackground(ColorUtils.getDrawable(
                            AccountUiConfig.getChildItemBackground()));
                }
            }
            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            // Every row after the header uses view type 1, the child layout.
            return position == 0 ? TYPE_GROUP : 1;
        }
    }


    private void onTopBarClick(View view) {
        if (isRapidClick()) {
            return;
        }
        finish();
    }

    private void onLeftBackClick(View view) {
        if (isRapidClick()) {
            return;
        }
        finish();
    }

    /**
     * Emptying the text fires the TextWatcher, which calls filterList(""). code.contains("") is
     * always true, so the full list comes back, the same as for a null query.
     */
    private void clearSearchText(View view) {
        searchEditText.setText(null);
    }

    /**
     * Rebuilds the whole list for a query. A bean matches if its code contains the query, if its
     * lowercased name contains the lowercased query, or if the pinyin of its name starts with the
     * lowercased query. The code match is case-sensitive.
     */
    public final void filterList(String query) {
        List<SectionAdapter> adapters = new ArrayList<>();
        final Map<String, Integer> indexMap = new HashMap<>();
        final ArrayList<String> codes = new ArrayList<>();
        int indexedPosition = 0;
        for (Map.Entry<String, ArrayList<MeltaZaMobileCodeBean>> entry : sectionMap.entrySet()) {
            String letter = entry.getKey();
            List<MeltaZaMobileCodeBean> beans = entry.getValue();
            if (query != null) {
                List<MeltaZaMobileCodeBean> filtered = new ArrayList<>();
                for (MeltaZaMobileCodeBean bean : beans) {
                    final String code = bean.getCode();
                    final String name = bean.getName();
                    if (code.contains(query) ||
                            name.toLowerCase().contains(query.toLowerCase()) ||
                            PinyinConverter.toPinyin(name).startsWith(query.toLowerCase())) {
                        filtered.add(bean);
                    }
                }
                beans = filtered;
            }
            if (!beans.isEmpty()) {
                codes.add(letter);
                // The post-increment counts the header row. Example: A with 2 beans puts A at 0
                // and entries at 1 to 2. B with 3 beans then starts at 3, with entries at 4 to 6.
                indexMap.put(letter, indexedPosition++);
                indexedPosition += beans.size();
                adapters.add(new SectionAdapter(letter, beans));
            }
        }

        ConcatAdapter concatAdapter = new ConcatAdapter(adapters);
        // With no matches the empty-result view is shown and the RecyclerView gets an empty
        // ConcatAdapter.
        if (!adapters.isEmpty()) {
            emptyResultView.setVisibility(View.GONE);
            adapters.get(adapters.size() - 1).hideLastDivider = true;
        } else {
            emptyResultView.setVisibility(View.VISIBLE);
        }
        sideBar.setSections(codes);
        // The listener is replaced on every call, so the side bar always scrolls by the positions
        // of the current filtered list.
        sideBar.setOnTouchingLetterChangedListener(selectLetter -> scrollToSection(indexMap, selectLetter));
        recyclerView.setAdapter(concatAdapter);
        recyclerView.smoothScrollBy(0, 0);
    }

    /**
     * Shows the full list first, then hides the soft keyboard on every scroll state change so
     * scrolling does not leave it covering the list.
     */
    public final void setupRecyclerView() {
        loadMobileCodeData();
        filterList(null);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                KeyboardUtils.hideSoftInput(MeltaZaMobilePhoneCodeActivity.this,
                        searchEditText);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    public final void loadMobileCodeData() {

        // sectionMap is static and outlives this activity. It is reused only when it is non-empty
        // and MobileCodeData.loadedLanguage matches the current language, case-insensitively.
        // Otherwise it is cleared and rebuilt.
        if (!sectionMap.isEmpty()) {
            final String lang = AccountLanauageUtil.getLanguage();
            if (!TextUtils.isEmpty(MobileCodeData.loadedLanguage)
                    && MobileCodeData.loadedLanguage.equalsIgnoreCase(lang)) {
                return;
            } else {
                sectionMap.clear();
            }
        }

        // Start time for the debug log of how long parsing took.
        long startTime = SystemClock.elapsedRealtime();
        try {
            InputStream inputStream = MobileCodeData.openMobileCodeStream();
            JsonReader jsonReader = new JsonReader(new InputStreamReader(inputStream));
            // Lenient mode lets the reader accept JSON that strict parsing would reject.
            jsonReader.setLenient(true);
            try {
                jsonReader.beginArray(); // 开始解析数组
                // 循环解析对象
                while (jsonReader.hasNext()) {
                    jsonReader.beginObject(); // 开始解析对象
                    // 循环遍历key/value对
                    while (jsonReader.hasNext()) {
                        // Each key/value pair inside each array object becomes one bean: the key
                        // is the name and the value is the code. Repeated names produce separate
                        // beans.
                        MeltaZaMobileCodeBean mobileCodeBean = new MeltaZaMobileCodeBean();

                        String key = jsonReader.nextName();
                        mobileCodeBean.setName(key);
                        String value = jsonReader.nextString();
                        mobileCodeBean.setCode(value);
                        // The section letter is the uppercased first character of the name's
                        // pinyin. If that is empty or not A to Z, the bean goes under "#".
                        String letters = PinyinConverter.toPinyin(key);
                        if (letters.length() > 0) {
                            letters = letters.substring(0, 1).toUpperCase();
                        } else {
                            letters = "";
                        }
                        if (letters.matches("[A-Z]")) {
                            mobileCodeBean.setSortLetters(letters.toUpperCase());
                        } else {
                            letters = "#";
                            mobileCodeBean.setSortLetters(letters);
                        }
                        // Beans keep the order in which they were read within a section; only the
                        // section keys are sorted by the TreeMap's comparator.
                        ArrayList<MeltaZaMobileCodeBean> beans = sectionMap.get(letters);
                        if (beans == null) {
                            beans = new ArrayList<>();
                            beans.add(mobileCodeBean);
                            sectionMap.put(letters, beans);
                        } else {
                            beans.add(mobileCodeBean);
                        }
                    }
                    jsonReader.endObject(); // 结束解析对象
                }
                jsonReader.endArray(); // 结束解析数组
            } catch (Exception e) {
                MeltaZaLog.error(e.toString(), e);
                finish();
            } finally {
                jsonReader.close(); // 关闭JsonReader
                inputStream.close();// 关闭输入流
            }
        } catch (Exception e) {
            MeltaZaLog.error(e.toString(), e);
            finish();
        } finally {
            long endTime = SystemClock.elapsedRealtime();
            // The duration is logged only when the debug level is not NONE.
            if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
                MeltaZaLog.debug("loadMobileCodeData time " + (endTime - startTime));
            }
        }
    }

    /**
     * Looks up the views that filterList and scrollToSection use and applies the optional colors
     * and backgrounds from AccountUiConfig.
     */
    public final void initView() {
        sideBar = findViewById(R.id.side_bar);
        emptyResultView = findViewById(R.id.rl_empty_search_result_view);
        searchEditText = findViewById(R.id.edt_search_mobile_code);
        TextView searchHint = findViewById(R.id.tv_search_hint);
        ImageView clear = findViewById(R.id.iv_search_clear);
        if (AccountUiConfig.getSearchHintColor() > 0) {
            searchHint.setHintTextColor(ColorUtils.getColor(
                    AccountUiConfig.getSearchHintColor()));
        }

        recyclerView = findViewById(R.id.recycler_view);
        RelativeLayout inputBar = findViewById(R.id.rl_search);
        if (AccountUiConfig.getSearchBarBackground() != null) {
            inputBar.setBackground(AccountUiConfig.getSearchBarBackground());
        }
        topBar = findViewById(R.id.topBar);
        areaTitle = getResources().getString(R.string.meltaza_area);
        topBar.setOnClickListener(this::onTopBarClick);
        MeltaZaMDTopBarView midTopBar = findViewById(R.id.meltaza_topbar_md);
        midTopBar.setOnLeftClickListener(this::onLeftBackClick);
        // With SMS login enabled, the material top bar replaces the plain one. The search bar is
        // re-anchored below it, and any registered listener gets the bar to customise it.
        if (AccountUiConfig.isSmsLoginEnabled()) {
            topBar.setVisibility(View.GONE);
            midTopBar.setVisibility(View.VISIBLE);

            final RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) inputBar.getLayoutParams();
            rl.addRule(RelativeLayout.BELOW, midTopBar.getId());
            inputBar.setLayoutParams(rl);
            final TopBarMaterialDesignListener l = MeltaZa.getTopBarListener();

            if (null != l) {
                l.onTopBarReady(this, midTopBar);
            }

        } else {
            midTopBar.setVisibility(View.GONE);
            topBar.setVisibility(View.VISIBLE);
        }
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke rebuilds all section adapters and the side bar from sectionMap.
                filterList(s.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }


        });
        clear.setOnClickListener(this::clearSearchText);
        RelativeLayout rootView = findViewById(R.id.account_mobile_root_rl);
        // The same above-zero rule: without a configured color, the root keeps its layout
        // background.
        if (AccountUiConfig.getRootBackgroundColor() > 0) {
            rootView.setBackgroundColor(ColorUtils.getColor(AccountUiConfig.getRootBackgroundColor()));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Content must be set before initView, because initView calls findViewById.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meltaza_mobile_phone_code_activity);
        initView();
        setupRecyclerView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 动态修改标题
        if (!titleSet) {
            titleSet = true;
            if (topBar != null) {
                topBar.setTitle(areaTitle);
            }
        }
    }

}
