/*
 * Stand-in for the store's hand-out of its AssetPackManager: gives a LocalAssetPackManager instead.
 * robolectric.properties registers this shadow and has Robolectric instrument its package.
 */
package com.vallanor.stubs;

import android.content.Context;

import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AssetPackManagerFactory.class)
public class ShadowAssetPackManagerFactory {
    @Implementation
    protected static AssetPackManager getInstance(Context context) {
        return new LocalAssetPackManager(context);
    }
}
