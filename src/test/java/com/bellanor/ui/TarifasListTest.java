/*
 * Checks that the tariff screen fills its list from the service, narrows the list as text is typed
 * in the search field, and finishes on back.
 */
package com.bellanor.ui;

import static com.bellanor.Support.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bellanor.R;
import com.bellanor.Support;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TarifasListTest {

	@Test
	public void tariffsAreListedAndFilteredByDestination() throws Exception {
		Support.startBackend();
		TarifasList screen = Robolectric.buildActivity(TarifasList.class).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.tarifasList_lstTarifas);
		// The adapter is expected to appear once the tariff request completes, so its count is
		// read only after that.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		assertEquals(6, list.getAdapter().getCount());

		((EditText) screen.findViewById(R.id.tarifasList_txtSearch)).setText("espa");
		assertEquals(2, list.getAdapter().getCount());
		TextView destino = (TextView) list.getAdapter().getView(1, null, list)
				.findViewById(R.id.tarifa_destino);
		assertEquals("Espana Movil", destino.getText().toString());

		screen.onBackPressed();
		assertTrue(screen.isFinishing());
	}
}
