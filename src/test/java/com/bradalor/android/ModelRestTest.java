package com.bradalor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bradalor.android.api.GsonHelper;
import com.bradalor.android.manager.SharedPreferencesManager;
import com.bradalor.android.model.wiki.AccountItem;
import com.bradalor.android.model.wiki.ExchangesObject;
import com.bradalor.android.wiki.database.WikiDataCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModelRestTest {

	@Test
	public void accountRecordIsStoredAndReadBackForItsDestination() {
		WikiDataCache.createInstance(RuntimeEnvironment.getApplication());
		AccountItem item = new AccountItem();
		item.setOwnerid(7);
		item.setItemType(2);
		item.setItemCost(12.5);
		item.setItemDetail("lunch");
		item.setTo_Currency("USD");
		item.setCurrency_display("US dollar");
		WikiDataCache.getInstance().insertAccount(item);

		List<AccountItem> stored = WikiDataCache.getInstance().getAllAccountData(7);
		assertEquals(1, stored.size());
		AccountItem read = stored.get(0);
		assertEquals(2, read.getItemType());
		assertEquals(12.5, read.getItemCost(), 0);
		assertEquals("lunch", read.getItemDetail());
		assertEquals("USD", read.getTo_Currency());
		assertEquals(item.getUpdate_time(), read.getUpdate_time());
		assertTrue(WikiDataCache.getInstance().getAllAccountData(8).isEmpty());
	}

	@Test
	public void spendingIsConvertedWithTheRateStoredUnderItsCurrencyPair() {
		SharedPreferencesManager.getInstance().init(RuntimeEnvironment.getApplication());
		ExchangesObject rate = GsonHelper.jsonToType("{\"key\":\"USDCNY\",\"exchange_rate\":7.0}", ExchangesObject.class);
		SharedPreferencesManager.getInstance().setExchangeRateByCurrencyCode(rate.getKey(), rate.getExchange_rate());

		AccountItem item = new AccountItem();
		item.setTo_Currency("USD");
		item.setFrom_Currency(item.getTo_Currency());
		assertEquals("same", item.getKey());
		item.setTo_Currency("CNY");
		item.setFrom_Currency("USD");
		assertEquals(7.0f, SharedPreferencesManager.getInstance().getExchangeRateByCurrencyCode(item.getKey()), 0);
	}
}
