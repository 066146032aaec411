package com.mm.android.mobilecommon.entity;

import java.io.Serializable;

/**
 * Base of the data objects: they travel in intents and bundles and may be cloned.
 */
public class BaseEntity implements Serializable, Cloneable {
}
