package com.lorlabex.tools.support;

import androidx.core.content.FileProvider;

/**
 * The SDK's own FileProvider (authority "&lt;package&gt;.kg.tools.fileprovider"), so that it
 * doesn't clash with a provider of the game.
 */
public class KGFileProvider extends FileProvider {
}
