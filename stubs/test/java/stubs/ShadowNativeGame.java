// Stand-in for the native game (libVision): its SkuDetailsActivity.SetItemPrice keeps and prints
// each SKU and price that it receives.
package stubs;

import com.calrivan.Vision.SkuDetailsActivity;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(SkuDetailsActivity.class)
public class ShadowNativeGame extends ShadowActivity {
	/** Each price received, as "sku=price". */
	public static final List<String> prices = new ArrayList<>();

	@Implementation
	protected static void SetItemPrice(String sku, String price) {
		prices.add(sku + "=" + price);
		System.out.println("SetItemPrice " + sku + " " + price);
	}
}
