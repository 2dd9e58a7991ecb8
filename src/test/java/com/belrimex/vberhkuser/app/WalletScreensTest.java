/*
 * Robolectric tests for the bank card, voucher and invoice screens of a user that setUp creates
 * with AppDriver.newUser. The server-side record of that user is kept in account, which tests both
 * preset (invoiceAmount) and inspect (cards). Tests wait on list adapter counts with
 * AppDriver.until and then read the rows that row lays out. Results between screens are delivered
 * by hand: the request intent is peeked before AppDriver.next consumes it, and later fed back with
 * receiveResult. Checks cover both the screens and the server's cards, vouchers and invoices
 * collections.
 */
package com.belrimex.vberhkuser.app;

import static com.belrimex.AppDriver.text;
import static com.belrimex.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.belrimex.AppDriver;
import com.belrimex.ui.BAlertDialog;
import com.belrimex.vberhkuser.bean.UserInfo;
import com.google.gson.JsonObject;

import stubserver.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class WalletScreensTest {
	private UserInfo user;
	/**
	 * Looked up by the user's ResID, which is the key of the server's users map.
	 */
	private BackendServer.User account;

	@Before
	public void setUp() {
		user = AppDriver.newUser();
		account = AppDriver.server.users.get(user.getResID());
	}

	/** Job 19: cards are listed; adding refuses an empty or saved number, then the code counts down and the card is added; one is deleted on the server. */
	@Test
	public void cardsListDeleteAndAdd() {
		// The controller is kept so the screen can later be paused and resumed to reload its list.
		ActivityController<MyBankCardActivity> screen = Robolectric.buildActivity(MyBankCardActivity.class).setup();
		MyBankCardActivity a = screen.get();
		ListView lv = a.findViewById(R.id.lv_mybankcard);
		assertTrue(AppDriver.until(() -> count(lv) == 2));
		a.findViewById(R.id.titlebar_end).performClick();
		Activity add = AppDriver.next(a);
		// The add screen receives the saved cards in masked form, and its "already saved" check is
		// made against this list.
		assertEquals(List.of("411111******1111", "555555******4444"), add.getIntent().getSerializableExtra("list"));
		// Each pair is an input and the name of the string resource expected as a toast; string()
		// resolves the name. The second input matches the saved 411111******1111.
		String[][] refused = { { "", "addcard_no_hint" }, { "4111111111111111", "addcard_saved" } };
		for (String[] r : refused) {
			type(add, R.id.et_bank_cardno, r[0]);
			add.findViewById(R.id.btn_bank_next).performClick();
			assertEquals(string(add, r[1]), ShadowToast.getTextOfLatestToast());
		}
		type(add, R.id.et_bank_cardno, "4000123412341234");
		add.findViewById(R.id.btn_bank_next).performClick();
		Activity next = AppDriver.next(add);
		assertEquals(AddBankCardNextActivity.class, next.getClass());
		next.findViewById(R.id.btn_addbank_getyxm).performClick();
		// An all-digit label means the code countdown is running.
		assertTrue(AppDriver.until(() -> text(next, R.id.btn_addbank_getyxm).matches("\\d+")));
		assertFalse(next.findViewById(R.id.btn_addbank_getyxm).isClickable());
		type(next, R.id.et_bank_cvn2, "123");
		type(next, R.id.et_bank_expiry, "12/30");
		type(next, R.id.et_bank_phone, "98765432");
		type(next, R.id.et_bank_yzm, "1234");
		next.findViewById(R.id.btn_bank_confirm).performClick();
		assertEquals(next.getString(R.string.toast_agree), ShadowToast.getTextOfLatestToast());
		((CheckBox) next.findViewById(R.id.cb_bank_agree)).setChecked(true);
		next.findViewById(R.id.btn_bank_confirm).performClick();
		assertTrue(AppDriver.until(() -> ShadowDialog.getLatestDialog() instanceof BAlertDialog
				&& next.getString(R.string.toast_addsuccess).equals(dialogText())));
		// After pause and resume the list is expected to hold 3 cards.
		screen.pause().resume();
		assertTrue(AppDriver.until(() -> count(lv) == 3));

		View row = row(lv, 0);
		assertEquals("411111******1111", ((TextView) row.findViewById(R.id.tv_card)).getText().toString());
		row.findViewById(R.id.iv_del).performClick();
		assertEquals("411111******1111" + a.getString(R.string.removebinding), dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		assertTrue(AppDriver.until(() -> count(lv) == 2));
		assertEquals(a.getString(R.string.removebindingsuccess), ShadowToast.getTextOfLatestToast());
		assertEquals(2, account.cards.size());
		// Only the Mastercard remains first, so the deleted card was the first row; the new card
		// is listed after it, as the next check shows.
		assertEquals("card-mc-4444", account.cards.get(0).get("Token").getAsString());
		a.findViewById(R.id.titlebar_end).performClick();
		assertEquals(List.of("555555******4444", "400012******1234"), AppDriver.next(a).getIntent().getSerializableExtra("list"));

		Activity detail = Robolectric.buildActivity(BankCardDetailActivity.class).setup().get();
		assertEquals(detail.getString(R.string.bankcard_detail), text(detail, R.id.titlebar_name));
	}

	/** Job 20: a code is redeemed once in BillGet and then listed; pick mode returns the voucher with result 200. */
	@Test
	public void vouchersRedeemListAndPick() {
		MyBillActivity bills = Robolectric.buildActivity(MyBillActivity.class).setup().get();
		ListView lv = bills.findViewById(R.id.lv_bill);
		assertTrue(AppDriver.until(() -> lv.getAdapter() != null));
		// count is 0 rather than -1 only once an adapter exists, so this confirms an empty loaded
		// list.
		assertEquals(0, count(lv));
		bills.findViewById(R.id.titlebar_right).performClick();
		// Peeking leaves the intent queued for AppDriver.next while keeping the request needed
		// later by receiveResult.
		Intent request = shadowOf(bills).peekNextStartedActivity();
		Activity get = AppDriver.next(bills);
		assertEquals(BillGetActivity.class, get.getClass());
		// The code is typed with spaces and in lower case, yet the server holds "SPRING30".
		type(get, R.id.et_bill_code, " spring30 ");
		get.findViewById(R.id.btn_bill_ok).performClick();
		assertTrue(AppDriver.until(get::isFinishing));
		assertEquals(200, shadowOf(get).getResultCode());
		BackendServer.Voucher v = AppDriver.server.vouchers.values().stream().filter(x -> x.user.equals(user.getResID())).findFirst().get();
		assertEquals("SPRING30", v.code);
		shadowOf(bills).receiveResult(request, 200, null);
		assertTrue(AppDriver.until(() -> count(lv) == 1));
		assertEquals("HK$30", ((TextView) row(lv, 0).findViewById(R.id.tv_bill_money)).getText().toString());
		// An extra voucher with a passTime one day (86400000 ms) in the past; its id is derived
		// from v.id so it gets its own key in the map.
		BackendServer.Voucher old = new BackendServer.Voucher();
		old.id = "old" + v.id;
		old.user = v.user;
		old.mode = "0";
		old.passTime = System.currentTimeMillis() - 86400000L;
		AppDriver.server.vouchers.put(old.id, old);
		bills.findViewById(R.id.rb_billout).performClick();
		// Under rb_billout only the past voucher is listed, without its use label; switching back
		// to rb_billcan shows the usable one with the label visible.
		assertTrue(AppDriver.until(() -> count(lv) == 1 && row(lv, 0).findViewById(R.id.tv_item_billuse).getVisibility() == View.GONE));
		bills.findViewById(R.id.rb_billcan).performClick();
		assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.tv_item_billuse).getVisibility());

		Activity again = Robolectric.buildActivity(BillGetActivity.class).setup().get();
		type(again, R.id.et_bill_code, "SPRING30");
		again.findViewById(R.id.btn_bill_ok).performClick();
		assertTrue(AppDriver.until(() -> "此兌換碼已兌換".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(again.isFinishing());

		// Type 1 is pick mode, which hides the tab group and returns the tapped voucher.
		Intent pickMode = new Intent(bills, MyBillActivity.class).putExtra("type", 1);
		MyBillActivity pick = Robolectric.buildActivity(MyBillActivity.class, pickMode).setup().get();
		ListView pl = pick.findViewById(R.id.lv_bill);
		assertEquals(View.GONE, pick.findViewById(R.id.rg_bill).getVisibility());
		assertTrue(AppDriver.until(() -> count(pl) == 1));
		View first = row(pl, 0);
		// The row view is captured before onRefresh and is still clicked afterwards.
		pick.onRefresh();
		pl.performItemClick(first, 0, 0);
		Intent result = shadowOf(pick).getResultIntent();
		assertEquals(200, shadowOf(pick).getResultCode());
		assertEquals("30|" + v.id + "|0", result.getStringExtra("bill") + "|" + result.getStringExtra("billId") + "|" + result.getStringExtra("voutype"));
	}

	/** Job 21: an invoice is requested (empty and bad phone refused), held by the server, listed and shown in detail. */
	@Test
	public void invoicesRequestListAndDetail() {
		// An available amount of 500 is expected to appear in the hint of the money field.
		account.invoiceAmount = 500;
		MyInvoiceActivity list = Robolectric.buildActivity(MyInvoiceActivity.class).setup().get();
		ListView lv = list.findViewById(R.id.lv_myinvoice);
		assertTrue(AppDriver.until(() -> lv.getAdapter() != null));
		list.findViewById(R.id.titlebar_right).performClick();
		Intent request = shadowOf(list).peekNextStartedActivity();
		Activity inv = AppDriver.next(list);
		TextView money = inv.findViewById(R.id.et_invoicing_money);
		assertTrue(AppDriver.until(() -> String.valueOf(money.getHint()).endsWith("500" + inv.getString(R.string.yuan))));
		inv.findViewById(R.id.btn_invoicing).performClick();
		assertEquals(inv.getString(R.string.hint_invoise_money), ShadowToast.getTextOfLatestToast());
		int[] ids = { R.id.et_invoicing_money, R.id.et_invoicing_title, R.id.et_invoicing_orderno, R.id.et_invoicing_mailadrs, R.id.et_invoicing_postcode,
				R.id.et_invoicing_addressee, R.id.et_invoicing_addresseetel };
		// Addressee phone "123" is refused with phonewrong; "98765432" is then accepted.
		String[] values = { "150", "Acme Ltd", "1007", "1 Queen's Road", "000000", "Amy Lee", "123" };
		for (int i = 0; i < ids.length; i++) {
			type(inv, ids[i], values[i]);
		}
		inv.findViewById(R.id.btn_invoicing).performClick();
		assertEquals(inv.getString(R.string.phonewrong), ShadowToast.getTextOfLatestToast());
		type(inv, R.id.et_invoicing_addresseetel, "98765432");
		inv.findViewById(R.id.btn_invoicing).performClick();
		assertTrue(AppDriver.until(inv::isFinishing));
		assertEquals(200, shadowOf(inv).getResultCode());
		// The 150 invoiced is taken from 500, leaving 350.
		assertEquals(350, account.invoiceAmount, 0.001);
		List<JsonObject> mine = new ArrayList<>();
		AppDriver.server.invoices.stream().filter(i -> i.get("UserID").getAsString().equals(user.getID())).forEach(mine::add);
		assertEquals(1, mine.size());
		assertEquals("150|Acme Ltd|1007", mine.get(0).get("InvoiceAmount").getAsString() + "|" + mine.get(0).get("InvoiceTitle").getAsString()
				+ "|" + mine.get(0).get("OrderID").getAsString());

		shadowOf(list).receiveResult(request, 200, null);
		assertTrue(AppDriver.until(() -> count(lv) == 1));
		// onRefresh empties the list at once, and the reload then brings the row back.
		list.onRefresh();
		assertEquals(0, lv.getCount());// no row of the emptied list is left to tap
		assertTrue(AppDriver.until(() -> count(lv) == 1));
		View row = row(lv, 0);
		assertEquals("150" + list.getString(R.string.yuan), ((TextView) row.findViewById(R.id.tv_item_invoice)).getText().toString());
		lv.performItemClick(row, 0, 0);
		Activity detail = AppDriver.next(list);
		assertEquals(mine.get(0).get("ID").getAsString(), detail.getIntent().getStringExtra("id"));
		assertTrue(AppDriver.until(() -> text(detail, R.id.tv_invoicedt_title).equals("Acme Ltd")));
		assertEquals("Amy Lee|98765432", text(detail, R.id.tv_invoicedt_addressee) + "|" + text(detail, R.id.tv_invoicedt_addresseetel));
	}

	/**
	 * Returns -1 while no adapter is set, so a wait for 0 cannot pass before the first load.
	 */
	private static int count(ListView lv) {
		return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount();
	}

	/** The list's row at pos, once a frame has laid the list out. */
	private static View row(ListView lv, int pos) {
		AppDriver.settle(100);
		// ListView keeps children only for visible rows, so the child index is pos minus the first
		// visible position; this gives null for a row that is not laid out.
		return lv.getChildAt(pos - lv.getFirstVisiblePosition());
	}

	private static String dialogText() {
		// Reads the message of the latest dialog, which must be a BAlertDialog, or the cast fails.
		return ((TextView) ((BAlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.tv_alert_message)).getText().toString();
	}

	private static String string(Activity a, String name) {
		// getIdentifier gives 0 for an unknown name, and getString then throws
		// Resources.NotFoundException.
		return a.getString(a.getResources().getIdentifier(name, "string", a.getPackageName()));
	}
}
