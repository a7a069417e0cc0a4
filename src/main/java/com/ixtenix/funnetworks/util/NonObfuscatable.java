package com.ixtenix.funnetworks.util;

/** Marks a class whose field names must stay as written, because they are filled by name. */
public interface NonObfuscatable {
}
