/*
 * Serializable counters held in Users.activities: started, participated and commented, each as an
 * int.
 */
package cn.evritor.qiyu.entity;

import java.io.Serializable;

public class UserActivity implements Serializable {
	
	private static final long serialVersionUID = -7018466050687535874L;
	public int started;
	public int participated;
	public int commented;
	

}
