/*
 * Empty abstract base for chat-library callbacks; subclasses implement onSuccess and onError
 * themselves.
 */
package com.zentezo.hbs.videocalling.utils;

import com.quickblox.core.QBEntityCallback;

public abstract class QBEntityCallbackImpl<T> implements QBEntityCallback<T> {
}
