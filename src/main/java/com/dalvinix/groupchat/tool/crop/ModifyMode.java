/*
 * A plain three-value enum with no fields or behaviour of its own.
 */
package com.dalvinix.groupchat.tool.crop;

/**
 * What a drag on the crop highlight does: nothing, move it, or grow it from an edge.
 */
enum ModifyMode {
    None, Move, Grow
}
