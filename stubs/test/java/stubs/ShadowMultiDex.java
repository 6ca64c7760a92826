// Stand-in for ART's built-in multidex: on ART, MultiDex.install returns at once; under Robolectric
// the library throws, as it can't read the JVM's version as multidex-capable.
package stubs;

import android.content.Context;
import android.support.multidex.MultiDex;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MultiDex.class)
public class ShadowMultiDex {
	@Implementation
	protected static void install(Context context) {
	}
}
