package cn.evritor.qiyu.entity;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

/**
 * Base of the entities whose id is a server string; xUtils uses it as the key.
 */
public abstract class BaseEntity2 implements Serializable {
	private static final long serialVersionUID = 2405812331742950317L;

	@Id
	public String id;
}
