/*
 * Checks two UI widgets under Robolectric: BAlertDialog's yes/no buttons and optional rating bar,
 * and PickerView's drag-to-select callback. Each test shows dialogs on one Activity and records
 * every listener call in the shared clicked list. Assertions on clicked's size and order show
 * which clicks reached a listener and which only closed a dialog.
 */
package com.belrimex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.belrimex.vberhkuser.app.R;

@RunWith(RobolectricTestRunner.class)
public class DialogAndPickerTest {
	/**
	 * A fresh instance is built for each test, so clicked starts empty in every test and keeps its
	 * entries across every dialog that test opens.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<View> clicked = new ArrayList<>();
	/**
	 * Passes the clicked view into clicked, so assertions can check both how many calls happened
	 * and which button made each one.
	 */
	private final View.OnClickListener record = clicked::add;

	/**
	 * The dialog is shown before it is configured, so the setters run on a dialog that is already
	 * showing and findViewById can reach its layout.
	 */
	private BAlertDialog dialog() {
		BAlertDialog d = new BAlertDialog(activity, false);
		d.show();
		return d;
	}

	/** BAlertDialog: buttons ok/no, the listener gets the clicked button, both dismiss, null listener just dismisses, setters replace. */
	@Test
	public void alertButtons() {
		// This first yes listener throws if it is ever called, so the test passes only if the
		// second setYesButton replaces it.
		BAlertDialog d = dialog().setYesButton("A", v -> {
			throw new AssertionError("replaced listener called");
		}, false).setYesButton("Yes", record, false).setNoButton("No", record).setMessage("one", false)
				.setMessage("two", true);
		View ok = d.findViewById(R.id.ok), no = d.findViewById(R.id.no);
		assertEquals("Yes", ((TextView) ok).getText().toString());
		assertEquals("two", ((TextView) d.findViewById(R.id.tv_alert_message)).getText().toString());
		ok.performClick();
		assertEquals(Arrays.asList(ok), clicked);
		assertFalse(d.isShowing());

		BAlertDialog d2 = dialog().setYesButton("Yes", record, false).setNoButton("No", record);
		d2.findViewById(R.id.no).performClick();
		// Index 1 because the ok click on the first dialog already put one entry in clicked.
		assertEquals(d2.findViewById(R.id.no), clicked.get(1));
		assertFalse(d2.isShowing());

		BAlertDialog d3 = dialog().setYesButton("Yes", null, false).setNoButton("No", null);
		d3.findViewById(R.id.ok).performClick();
		assertFalse(d3.isShowing());
		BAlertDialog d4 = dialog().setNoButton("No", null);
		d4.findViewById(R.id.no).performClick();
		assertFalse(d4.isShowing());
		// Null listeners add nothing, so the two entries from the first two dialogs remain.
		assertEquals(2, clicked.size());
	}

	/** BAlertDialog with a rating bar: yes at zero stars calls the listener but stays open; no still closes it. */
	@Test
	public void ratingDialogAtZero() {
		BAlertDialog d = dialog().setRatingbar().setYesButton("Yes", record, false).setNoButton("No", record);
		d.findViewById(R.id.ok).performClick();
		assertEquals(1, clicked.size());
		assertTrue(d.isShowing());
		// A rating of 2 lets the next yes click close the dialog, and the listener still runs,
		// making clicked's size 2.
		d.getRatingbar().setRating(2);
		d.findViewById(R.id.ok).performClick();
		assertFalse(d.isShowing());

		BAlertDialog zero = dialog().setRatingbar().setNoButton("No", record);
		zero.findViewById(R.id.no).performClick();
		assertFalse(zero.isShowing());
		// Three calls: yes at zero stars, yes at two stars, and no on the second dialog.
		assertEquals(3, clicked.size());
	}

	/**
	 * Sends down, move and up with one timestamp: the press is at y 250 in the 500-pixel view, and
	 * the finger moves dy pixels, negative meaning upward.
	 */
	private static void drag(PickerView p, float dy) {
		long t = SystemClock.uptimeMillis();
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 250, 0));
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 250 + dy, 0));
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 250 + dy, 0));
	}

	/** PickerView: onSelect's index is the picked item's index in the caller's list, clamped at the ends, and only on a change. */
	@Test
	public void pickerIndexInCallersList() {
		List<String> hours = new ArrayList<>(Arrays.asList("08", "09", "10", "11", "12", "13", "14"));
		List<String> picks = new ArrayList<>();
		PickerView p = new PickerView(activity);
		new FrameLayout(activity).addView(p);
		p.layout(0, 0, 100, 500);// 5 rows of 100
		p.setData(hours);
		// The assertion inside the listener checks that pos indexes the caller's hours list.
		p.setOnSelectListener((text, pos) -> {
			assertEquals(hours.get(pos), text);
			picks.add(text);
		});
		// Expected trace: -250 picks "10"; setSelected("13") fires nothing; +120 moves one row
		// back to "12"; -30 fires nothing because the item stays the same; -2000 clamps at "14";
		// +2000 clamps at "08".
		drag(p, -250);
		p.setSelected("13");
		drag(p, 120);
		drag(p, -30);
		drag(p, -2000);
		drag(p, 2000);
		assertEquals(Arrays.asList("10", "12", "14", "08"), picks);
	}
}
