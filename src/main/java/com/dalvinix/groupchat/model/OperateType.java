package com.dalvinix.groupchat.model;

/**
 * Kind of an operation offered on a list item; MainActivity only keeps a list of them.
 */
public enum OperateType {
}
