package com.dalvinix.groupchat.model;

import com.dalvinix.core.model.common.User;

/**
 * Pairs a user with a cell type (0 a member, 1 the delete cell, 2 the applicant cell); both are
 * fixed at construction.
 */
public final class MemberEntry {

	private User user;
	private int cellType;

	public MemberEntry(int cellType, User user) {
		this.cellType = cellType;
		this.user = user;
	}

	public User getUser() {
		return user;
	}

	public int getCellType() {
		return cellType;
	}

}
