/*
 * Shows the help topics list: on first use, items are parsed from the raw help_listitems XML, kept
 * only when their id is in the array from CommonUtils3, extended with a fixed FAQ entry and then,
 * in the country branch, stripped of ids -3 and -4. The result is held in a lazy value, so the
 * adapter and ItemClickHandler read one shared list, and the click handler may rewrite its
 * entries. onCreate sets the layout, wires the title bar and list, then binds the adapter, which
 * forces the load. Views are looked up through a small id-to-view cache.
 */
package com.mm.android.direct.gdmssphone.setting;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

import android.content.Context;
import android.os.Bundle;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.commonmodule.utility.PreferenceHelper;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.more.WebViewActivity;
import com.mm.android.direct.qseeplus.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.a.a.a.a_2;
import org.a.a.b;
import org.a.a.e;

public final class UniHelpListActivity extends BaseActivity {

    /**
     * Created on first use by findViewCached; maps layout ids to the views found for them.
     */
    private HashMap viewCache;
    private Context context;
    /**
     * Selects between the two asset folders in ItemClickHandler; assigned at the end of onCreate.
     */
    private boolean isPlus;

    /**
     * Built in the constructor but not evaluated there; the first getMData runs loadHelpItems,
     * which needs resources and a base context, and Kotlin's default lazy then returns the same
     * list on every later read.
     */
    private final Lazy itemsLazy;

    public UniHelpListActivity() {

        this.itemsLazy = LazyKt.lazy(new ItemsSupplier());
    }

    /**
     * Loader for itemsLazy; as an inner class it reaches the outer activity and delegates to
     * loadHelpItems.
     */
    final class ItemsSupplier extends Lambda implements Function0 {

        ItemsSupplier() {
            super(0);
        }

        @Override
        public Object invoke() {
            return this.getItems();
        }

        public final List<HelpListItem> getItems() {
            return UniHelpListActivity.getItemsOf(UniHelpListActivity.this);
        }
    }


    private final List<HelpListItem> getMData() {
        return (List) this.itemsLazy.getValue();

    }

    /**
     * Static accessors let ItemClickHandler and the inner loader reach the private list and flags.
     */
    public static final List getMDataOf(UniHelpListActivity activity) {
        return activity.getMData();
    }

    private final void initViews() {
        e.b((TextView) findViewCached(R.id.title_center), R.string.fun_help);
        ImageView backView = (ImageView) findViewCached(R.id.title_left_image);
        e.a(backView, R.drawable.title_back_btn_s);
        b.onClick(backView, new BackClickHandler());
        ImageView feedbackView = (ImageView) findViewCached(R.id.title_right_image);
        e.a(feedbackView, R.drawable.common_nav_feedback);
        b.onClick(feedbackView, new FeedbackClickHandler());
        ListView listView = (ListView) findViewCached(R.id.list);
        e.a(listView, R.color.colour_all_background_n);
        // The handler receives this same ListView so it can read its context when a row is tapped.
        b.a(listView, new ItemClickHandler(listView, this));
    }

    public static final boolean isPlusOf(UniHelpListActivity activity) {
        return activity.isPlus;
    }

    public static final List getItemsOf(UniHelpListActivity activity) {
        return activity.loadHelpItems();
    }

    /**
     * Calling getMData here triggers the XML load on the main thread during onCreate.
     */
    private final void initAdapter() {
        ListView listView = (ListView) this.findViewCached(R.id.list);
        List<HelpListItem> data = this.getMData();
        LayoutInflater inflater = this.getLayoutInflater();
        Intrinsics.checkExpressionValueIsNotNull(inflater, "layoutInflater");
        listView.setAdapter(new HelpListAdapter(data, inflater));
    }

    private final List<HelpListItem> loadHelpItems() {
        // Ref holders let the anonymous SAX listeners below write to these locals; currentItem is
        // one mutable item that every listener fills in.
        final Ref.ObjectRef items = new Ref.ObjectRef();
        items.element = new ArrayList();
        final Ref.ObjectRef currentItem = new Ref.ObjectRef();
        // Mask 7 makes all three fields default: id "", title 0, file "".
        currentItem.element = new UniHelpListActivity.HelpListItem(null, 0, null, 7, null);
        final Ref.ObjectRef ids = new Ref.ObjectRef();
        // When this array is null no parsed item is added at all, and only the FAQ entry appended
        // after parsing remains.
        ids.element = CommonUtils3.getAlarmChannelIds(this.getBaseContext());

        RootElement root = new RootElement("items");
        Element itemElement = root.getChild("item");
        Element titleElement = itemElement.getChild("title");
        Element idElement = itemElement.getChild("id");
        Element fileElement = itemElement.getChild("htmlFile");
        // Fires at each closing item tag; a copy is stored because currentItem keeps being reused
        // and later text events would otherwise change stored entries. currentItem is never reset,
        // so a field absent from one item keeps the previous item's value.
        itemElement.setEndElementListener(new EndElementListener() {
            @Override
            public final void end() {
                // an item is only added when its id is in the id list
                if (((String[]) ids.element) != null) {
                    Ref.BooleanRef isExist = new Ref.BooleanRef();
                    isExist.element = false;

                    String[] idArray = (String[]) ids.element;
                    // Linear scan; duplicate ids in the array do no harm because the first match
                    // breaks out.
                    for (int i = 0; i < idArray.length; ++i) {
                        String itemId = idArray[i];
                        if (itemId.equals(((HelpListItem) currentItem.element).getItemId())) {
                            isExist.element = true;
                            break;
                        }
                    }
                    if (!isExist.element) {
                        return;
                    }

                    ((List) items.element).add(UniHelpListActivity.HelpListItem.copy((UniHelpListActivity.HelpListItem) currentItem.element,
                            null, 0, null, 7, null));
                }
            }
        });
        // The title text is resolved as a resource name in this package; with no default type the
        // name must carry its type, as in string/fun_help, and getIdentifier returns 0 when
        // nothing matches.
        titleElement.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public final void end(String value) {
                ((HelpListItem) currentItem.element).setTitleId(UniHelpListActivity.this.getResources().
                        getIdentifier(value, null, UniHelpListActivity.this.getBaseContext().getPackageName()));
            }
        });
        // The id and htmlFile texts go into the shared currentItem through the listener classes
        // defined further down.
        idElement.setEndTextElementListener(new UniHelpListActivity.HelpIdListener(currentItem));
        fileElement.setEndTextElementListener(new UniHelpListActivity.HelpFileListener(currentItem));

        InputStream helpStream = null;
        try {
            // Any parse or I/O failure is rethrown unchecked, so a malformed resource fails the
            // load; the stream is closed in finally in every case and a failing close is ignored.
            helpStream = this.getResources().openRawResource(R.raw.help_listitems);
            Xml.parse(helpStream, Xml.Encoding.UTF_8, root.getContentHandler());
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        } finally {
            if (helpStream != null) {
                try {
                    helpStream.close();
                } catch (IOException ignored) {
                }
            }
        }

        ((List) items.element).add(new HelpListItem("10", R.string.faq_text, "help_FAQ.html"));

        String country = PreferenceHelper.getFirstSelectCountry(this.getBaseContext());
        if ("US".equals(country) || "CA".equals(country) || "com.mm.android.direct.qseeplus".equals("com.mm.android.direct.qseeplus")) {
            // items with the ids -3 and -4 are removed from the list
            final Ref.ObjectRef userList = new Ref.ObjectRef();
            // Matches are collected first and removed after the loop, since removing inside the
            // for-each would throw ConcurrentModificationException; removeAll matches through
            // HelpListItem.equals, so every equal entry goes.
            userList.element = new ArrayList();

            for (HelpListItem item : (List<HelpListItem>) items.element) {
                if (item.getItemId().equals("-3") || item.getItemId().equals("-4")) {
                    ((List) userList.element).add(item);
                }
            }

            ((List) items.element).removeAll((List) userList.element);
        }

        return (List) items.element;
    }

    /**
     * Adapter over the shared help list; getItemId returns the position, so the id
     * ItemClickHandler receives equals the position.
     */
    public final class HelpListAdapter extends BaseAdapter {

        private List<HelpListItem> items;
        private LayoutInflater inflater;

        public HelpListAdapter(List<HelpListItem> mData, LayoutInflater mInflater) {

            Intrinsics.checkParameterIsNotNull(mData, "mData");
            Intrinsics.checkParameterIsNotNull(mInflater, "mInflater");
            this.items = mData;
            this.inflater = mInflater;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int i) {
            return this.items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            // A row is inflated with no parent on each call; it shows the item id as text and the
            // title resource, with the icon hidden and the arrow shown.
            View contentView = this.inflater.inflate(R.layout.device_item, null);

            TextView idView = (TextView) contentView.findViewById(R.id.device_item_id);
            TextView descView = (TextView) contentView.findViewById(R.id.device_item_desc);
            ImageView iconView = (ImageView) contentView.findViewById(R.id.device_icon);
            ImageView arrowView = (ImageView) contentView.findViewById(R.id.device_arrow);
            View lineView = contentView.findViewById(R.id.line);

            e.a(contentView, R.color.colour_title_background_n);
            e.a(arrowView, R.drawable.common_body_next_n);
            e.a(descView, UniHelpListActivity.this.getResources().getColor(R.color.qsee_common_text_color));
            lineView.setVisibility(View.VISIBLE);

            UniHelpListActivity.HelpListItem item = this.items.get(i);
            idView.setText(item.getItemId());
            e.b(descView, item.getTitleId());
            iconView.setVisibility(View.GONE);
            arrowView.setVisibility(View.VISIBLE);
            Intrinsics.checkExpressionValueIsNotNull(contentView, "contentView");
            return contentView;
        }
    }

    /**
     * Looks up once per id and reuses the result; a null result is stored too, so get yields null
     * and the lookup repeats next time, which keeps calls made before setContentView from
     * sticking.
     */
    public View findViewCached(int id) {

        if (this.viewCache == null) {
            viewCache = new HashMap();
        }

        View v = (View) viewCache.get(id);
        if (v == null) {
            v = this.findViewById(id);
            viewCache.put(id, v);
        }

        return v;
    }

    /**
     * Mutable value type for one row: id string, title resource id (0 when unresolved) and help
     * file name; equals and hashCode cover all three fields.
     */
    public static final class HelpListItem {

        private String itemId;
        private int titleId;
        private String helpFileName;

        public HelpListItem(String id, int titleId, String helpFileName) {

            Intrinsics.checkParameterIsNotNull(id, "id");
            Intrinsics.checkParameterIsNotNull(helpFileName, "helpFileName");
            this.itemId = id;
            this.titleId = titleId;
            this.helpFileName = helpFileName;
        }

        /**
         * Bits of mask select defaults instead of the arguments: 1 for id "", 2 for title 0, 4 for
         * file name ""; marker is ignored. Mask 7 gives ("", 0, "").
         */
        public HelpListItem(String id, int titleId, String fileName, int mask, Object marker) {

            this((mask & 1) != 0 ? "" : id,
                    (mask & 2) != 0 ? 0 : titleId,
                    (mask & 4) != 0 ? "" : fileName);
        }

        public HelpListItem() {

            this(null, 0, null, 7, null);
        }

        public final String getItemId() {
            return this.itemId;
        }

        public final void setTitleId(int id) {
            titleId = id;
        }

        public final void setItemId(String id) {
            Intrinsics.checkParameterIsNotNull(id, "<set-?>");
            this.itemId = id;
        }

        public final int getTitleId() {
            return this.titleId;
        }

        public final void setHelpFileName(String fileName) {

            Intrinsics.checkParameterIsNotNull(fileName, "<set-?>");
            this.helpFileName = fileName;
        }

        public final String getHelpFileName() {
            return this.helpFileName;
        }

        public final UniHelpListActivity.HelpListItem copyWith(String id, int titleId, String helpFileName) {
            Intrinsics.checkParameterIsNotNull(id, "id");
            Intrinsics.checkParameterIsNotNull(helpFileName, "helpFileName");
            return new UniHelpListActivity.HelpListItem(id, titleId, helpFileName);
        }

        /**
         * Bits of mask keep the source's field instead of the argument: mask 7 with nulls copies
         * all three, giving a new object equal to it but not the same instance.
         */
        public static HelpListItem copy(HelpListItem it, String id, int titleid, String helpfilename, int mask, Object unused) {
            if ((mask & 1) != 0) {
                id = it.itemId;
            }

            if ((mask & 2) != 0) {
                titleid = it.titleId;
            }

            if ((mask & 4) != 0) {
                helpfilename = it.helpFileName;
            }

            return it.copyWith(id, titleid, helpfilename);
        }

        @Override
        public String toString() {
            return "HelpListItem(id=" + this.itemId + ", titleID=" + this.titleId + ", helpFileName=" + this.helpFileName + ")";
        }

        @Override
        public int hashCode() {

            String itemId = this.itemId;
            // Combines the fields with factor 31: for id "", title 0 and file "" the result is
            // (0*31+0)*31+0 = 0.
            int result = (itemId != null ? itemId.hashCode() : 0) * 31 + this.titleId;
            String fileName = this.helpFileName;
            return result * 31 + (fileName != null ? fileName.hashCode() : 0);
        }

        @Override
        public boolean equals(Object obj) {
            // The same reference is equal at once; otherwise all three fields must match, with
            // areEqual treating two nulls as equal.
            if (this != obj) {
                if (obj instanceof UniHelpListActivity.HelpListItem) {
                    UniHelpListActivity.HelpListItem other = (UniHelpListActivity.HelpListItem) obj;
                    if (Intrinsics.areEqual(this.itemId, other.itemId) && this.titleId == other.titleId && Intrinsics.areEqual(this.helpFileName, other.helpFileName)) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Writes the id element's text into the shared currentItem; setItemId's non-null check throws
     * on a null body.
     */
    final class HelpIdListener implements EndTextElementListener {

        private final Ref.ObjectRef currentItem;

        HelpIdListener(Ref.ObjectRef currentItem) {
            this.currentItem = currentItem;
        }

        @Override
        public final void end(String body) {
            ((HelpListItem) currentItem.element).setItemId(body);
        }
    }

    /**
     * Same as HelpIdListener, for the htmlFile text through setHelpFileName.
     */
    final class HelpFileListener implements EndTextElementListener {

        private final Ref.ObjectRef currentItem;

        HelpFileListener(Ref.ObjectRef currentItem) {
            this.currentItem = currentItem;
        }

        @Override
        public final void end(String body) {
            ((HelpListItem) currentItem.element).setHelpFileName(body);
        }
    }

    final class BackClickHandler extends Lambda implements Function1 {

        @Override
        public Object invoke(Object view) {
            this.onBackClick((View) view);
            return Unit.INSTANCE;
        }

        /**
         * Closes the screen, then plays the back slide, the reverse of the forward animation used
         * when opening pages.
         */
        public final void onBackClick(View it) {
            finish();
            overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
        }

        BackClickHandler() {
            super(1);
        }
    }

    final class FeedbackClickHandler extends Lambda implements Function1 {
        @Override
        public Object invoke(Object view) {
            this.onFeedbackClick((View) view);
            return Unit.INSTANCE;
        }

        /**
         * A default-locale country of CN selects the lang=cn feedback page; the title goes under
         * the same "title_center" key the help pages use.
         */
        public final void onFeedbackClick(View it) {
            a_2.b(UniHelpListActivity.this,
                    WebViewActivity.class,
                    new Pair[]{TuplesKt.to("URL", (Locale.getDefault().getCountry().equals("CN") ? "https://mobile.helpdesk.example/feedback/feedback.jsp?lang=cn" : "https://mobile.helpdesk.example/feedback/feedback.jsp")),
                            TuplesKt.to("title_center", R.string.fun_feedback)
                    });
            overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
        }

        FeedbackClickHandler() {
            super(1);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the layout must exist before views are looked up, and initAdapter forces
        // the lazy load; isPlus is set after the wiring because it is read only when a row is
        // tapped.
        this.setContentView(R.layout.listtree_fragment);
        this.initViews();
        this.initAdapter();
        this.context = this;
        this.isPlus = Intrinsics.areEqual("EasyViewerLite", "Plus") ||
                Intrinsics.areEqual("EasyViewerPlus", "Plus");
    }
}
