/*
 * Keeps one process-wide instance holding the given Context and a ServerApi built from it;
 * initialize creates it, and a second call throws.
 */
package com.elnenex.sandbox.model;

import android.content.Context;

public class MultiBoxManager {
	private static MultiBoxManager instance;
	private final ServerApi serverApi;
	private final Context context;

	private MultiBoxManager(Context context) {
		this.context = context;
		serverApi = new ServerApi(context);
	}

	public static synchronized void initialize(Context context) {
		if (instance != null) {
			throw new RuntimeException("MultiBoxManager already initialized");
		}

		instance = new MultiBoxManager(context);
	}
}
