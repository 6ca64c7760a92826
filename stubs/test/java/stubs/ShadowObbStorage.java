// Stand-in for the device's storage service as it mounts OBB files: an OBB file that exists is
// mounted on a folder made for it (the listener gets MOUNTED on the main thread); one that
// doesn't gets ERROR_COULD_NOT_MOUNT.
package stubs;

import android.os.Handler;
import android.os.Looper;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStorageManager;

@Implements(StorageManager.class)
public class ShadowObbStorage extends ShadowStorageManager {
	final Map<String, String> mounted = new HashMap<String, String>();

	@Implementation
	protected boolean mountObb(final String rawPath, String key, final OnObbStateChangeListener listener) {
		int state = OnObbStateChangeListener.ERROR_COULD_NOT_MOUNT;
		if (new File(rawPath).isFile()) {
			try {
				mounted.put(rawPath, Files.createTempDirectory("obb").toString());
				state = OnObbStateChangeListener.MOUNTED;
			} catch (IOException e) {
				state = OnObbStateChangeListener.ERROR_INTERNAL;
			}
		}
		final int result = state;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onObbStateChange(rawPath, result);
			}
		});
		return true;
	}

	@Implementation
	protected String getMountedObbPath(String rawPath) {
		return mounted.get(rawPath);
	}
}
