package com.rentebex.utils;

import androidx.core.content.FileProvider;

/**
 * The app's own FileProvider (authority com.rentebex.provider, paths in xml/provider_paths) through
 * which saved images are shared with other apps.
 */
public class GenericFileProvider extends FileProvider {
}
