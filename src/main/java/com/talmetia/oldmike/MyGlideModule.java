/*
 * Registers an app-level Glide module that keeps Glide's default options.
 */
package com.talmetia.oldmike;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class MyGlideModule extends AppGlideModule {
}
