package com.branezo.tourist.view.selectcity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SelectCityIndexTest {

    /**
     * SideBar.letters is static and shared by all tests. The default array is kept so
     * restoreLetters can put it back.
     */
    private final String[] defaultLetters = SideBar.letters;

    @After
    public void restoreLetters() {
        SideBar.setLetters(defaultLetters);
    }

    private static SortModel model(String name, String letters) {
        SortModel m = new SortModel();
        m.setName(name);
        m.setSortLetters(letters);
        return m;
    }

    @Test
    public void characterParserGivesPinyin() {
        CharacterParser parser = CharacterParser.getInstance();
        assertEquals("beijing", parser.getSelling("北京"));
        assertEquals("shanghai", parser.getSelling("上海"));
        assertEquals("xiamen", parser.getSelling("厦门"));
        assertEquals("foshan", parser.getSelling("佛山"));
        assertEquals("fengdu", parser.getSelling("丰都"));
        // 地名读音
        assertEquals("dujiangyan", parser.getSelling("都江堰"));
        // Like 都 in dujiangyan, 重 takes its place-name reading here.
        assertEquals("chongqing", parser.getSelling("重庆"));
        // 非汉字、不在一级字库中的字原样保留
        assertEquals("a1-", parser.getSelling("a1-"));
        // A character without a mapping is kept as it is, even in the middle of the text.
        assertEquals("xian犇", parser.getSelling("西安犇"));
        // Null gives "" instead of throwing.
        assertEquals("", parser.getSelling(null));
    }

    @Test
    public void pinyinComparatorOrdersByLetterThenName() {
        List<SortModel> list = new ArrayList<SortModel>();
        list.add(model("香港", "#"));
        list.add(model("北京", "B"));
        list.add(model("澳门", "A"));
        list.add(model("热门", "@"));
        list.add(model("安徽", "a"));
        list.add(model("未知", null));
        // Letters compare without case. "@" sorts first and "#" last, and a null letter falls
        // between B and "#".
        Collections.sort(list, new PinyinComparator());
        StringBuilder order = new StringBuilder();
        for (SortModel m : list) {
            order.append(m.getName()).append(' ');
        }
        assertEquals("热门 安徽 澳门 北京 未知 香港 ", order.toString());
    }

    @Test
    public void sortAdapterFindsFirstRowOfALetter() {
        List<SortModel> list = new ArrayList<SortModel>();
        list.add(model("安徽", "A"));
        list.add(model("澳门", "A"));
        list.add(model("北京", "b"));
        list.add(model("重庆", "C"));
        SortAdapter adapter = new SortAdapter(RuntimeEnvironment.getApplication(), list);
        // Lookup ignores case both ways: "b" is found by 'B', and 'c' finds "C". No matching row
        // gives -1.
        assertEquals(0, adapter.getPositionForSection('A'));
        assertEquals(2, adapter.getPositionForSection('B'));
        assertEquals(3, adapter.getPositionForSection('c'));
        assertEquals(-1, adapter.getPositionForSection('Z'));
        // The section comes back upper case even though the row was stored as "b".
        assertEquals('B', adapter.getSectionForPosition(2));

        // 只有每组第一项显示字母
        View first = adapter.getView(0, null, null);
        View second = adapter.getView(1, null, null);
        assertEquals(View.VISIBLE, first.findViewById(com.branezo.tourist.R.id.sort_adapter_item_letter).getVisibility());
        assertEquals(View.GONE, second.findViewById(com.branezo.tourist.R.id.sort_adapter_item_letter).getVisibility());

        // updateListView replaces the data, so positions now count in the new list, where 北京 is
        // row 0.
        adapter.updateListView(list.subList(2, 4));
        assertEquals(0, adapter.getPositionForSection('B'));
    }

    @Test
    public void letterIndexFollowsTheFinger() {
        // 280 px for 28 letters gives 10 px each, so 9.9 is letter 0 and 10 is letter 1. Results
        // are clamped to 0..27, and a zero height gives -1.
        assertEquals(0, SideBar.letterIndex(0, 280, 28));
        assertEquals(0, SideBar.letterIndex(9.9f, 280, 28));
        assertEquals(1, SideBar.letterIndex(10, 280, 28));
        assertEquals(27, SideBar.letterIndex(279, 280, 28));
        assertEquals("past the ends", 27, SideBar.letterIndex(400, 280, 28));
        assertEquals(0, SideBar.letterIndex(-5, 280, 28));
        assertEquals(-1, SideBar.letterIndex(5, 0, 28));
    }

    @Test
    public void sideBarReportsEachNewLetterAndShowsIt() {
        // Replaces the shared static letters. restoreLetters undoes this after the test.
        SideBar.setLetters(new String[]{"历史", "A", "B", "C"});
        SideBar bar = new SideBar(RuntimeEnvironment.getApplication());
        TextView dialog = new TextView(RuntimeEnvironment.getApplication());
        dialog.setVisibility(View.INVISIBLE);
        bar.setTextView(dialog);
        bar.setView();
        final List<String> letters = new ArrayList<String>();
        bar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                letters.add(s);
            }
        });
        // 400 px for 4 letters gives 100 px each: y 10 and 50 are "历史", 150 is "A", 390 is "C".
        bar.layout(0, 0, 30, 400);

        touch(bar, MotionEvent.ACTION_DOWN, 10);
        touch(bar, MotionEvent.ACTION_MOVE, 50);
        touch(bar, MotionEvent.ACTION_MOVE, 150);
        assertEquals("A", dialog.getText().toString());
        assertEquals(View.VISIBLE, dialog.getVisibility());
        touch(bar, MotionEvent.ACTION_MOVE, 390);
        touch(bar, MotionEvent.ACTION_UP, 390);
        // The listener fires only on a change of letter. The move to 50 is not reported again, and
        // "B" never gets a touch.
        assertEquals("[历史, A, C]", letters.toString());
        // Releasing hides the dialog again.
        assertEquals(View.INVISIBLE, dialog.getVisibility());
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(now, now, action, 10, y, 0);
        view.dispatchTouchEvent(ev);
        // Each event is recycled once it has been dispatched.
        ev.recycle();
    }
}
