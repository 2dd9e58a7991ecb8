/*
 * Checks that CommonAdapter.onDateChange replaces the adapter's rows and notifies observers. A
 * small anonymous subclass binds each string to a text view in an order row layout.
 */
package com.belrimex.vberhk.adapter;

import static org.junit.Assert.assertEquals;

import android.database.DataSetObserver;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.belrimex.vberhkuser.app.R;

@RunWith(RobolectricTestRunner.class)
public class CommonAdapterTest {

	/** CommonAdapter.onDateChange: shows the new list (a copy, null as empty) and tells the list view. */
	@Test
	public void onDateChangeReplacesData() {
		List<String> rows = new ArrayList<>(Arrays.asList("a", "b"));
		CommonAdapter<String> adapter = new CommonAdapter<String>(RuntimeEnvironment.getApplication(), rows,
				R.layout.item_myorders) {
			@Override
			public void convert(ViewHolder helper, String item) {
				helper.setText(R.id.tv_order_type, item);
			}
		};
		// A one-element array so the anonymous observer can increment the count.
		int[] changes = { 0 };
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});
		// Clearing the caller's list after construction leaves two rows, so the constructor keeps
		// its own copy.
		rows.clear();
		assertEquals(2, adapter.getCount());
		rows.addAll(Arrays.asList("x", "y", "z"));
		adapter.onDateChange(rows);
		// Removing from rows after onDateChange still leaves three rows, so onDateChange also
		// copies the list.
		rows.remove(0);
		assertEquals(3, adapter.getCount());
		ListView lv = new ListView(RuntimeEnvironment.getApplication());
		assertEquals("x", ((TextView) adapter.getView(0, null, lv).findViewById(R.id.tv_order_type)).getText().toString());
		assertEquals("z", adapter.getItem(2));
		// Null empties the adapter; the two onDateChange calls produced exactly two onChanged
		// notifications.
		adapter.onDateChange(null);
		assertEquals(0, adapter.getCount());
		assertEquals(2, changes[0]);
	}
}
