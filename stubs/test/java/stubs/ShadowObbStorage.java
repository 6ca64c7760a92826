// Stand-in for the device's storage service as it mounts OBB files: one that exists is mounted on a
// folder made for it, one that doesn't can't be; the listener hears which on the main thread.
package stubs;

import android.os.Handler;
import android.os.Looper;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStorageManager;

@Implements(StorageManager.class)
public class ShadowObbStorage extends ShadowStorageManager {
	final Map<String, String> mounted = new HashMap<>();

	@Implementation
	protected boolean mountObb(final String rawPath, String key, final OnObbStateChangeListener listener) {
		File obb = new File(rawPath), dir = new File(System.getProperty("java.io.tmpdir"), "obb/" + obb.getName());
		final boolean found = obb.isFile() && (dir.isDirectory() || dir.mkdirs());
		if (found) mounted.put(rawPath, dir.getPath());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onObbStateChange(rawPath, found ? OnObbStateChangeListener.MOUNTED : OnObbStateChangeListener.ERROR_COULD_NOT_MOUNT);
			}
		});
		return true;
	}

	@Implementation
	protected String getMountedObbPath(String rawPath) {
		return mounted.get(rawPath);
	}
}
