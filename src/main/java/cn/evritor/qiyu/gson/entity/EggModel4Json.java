/*
 * Describes a downloadable file for a model and version: revision and software numbers, url, md5,
 * description and force flag.
 */
package cn.evritor.qiyu.gson.entity;

import cn.evritor.qiyu.entity.BaseEntity2;

public class EggModel4Json extends BaseEntity2 {

	public String model;//model": "eggrevb",
	public int device_revision;//": "3",
	public int soft_major;//": "3",
	public int soft_minor;//": "3",
	public String url;//": "http://qiniu.com/xxx",
	public String md5;//": "xxx",
	public String description;//": "描述",
	public int force;//": "0/1 0-非强制 1-强制"
	/**
	 * Lists each field declared here in order; fields inherited from BaseEntity2 are left out.
	 */
	@Override
	public String toString() {
		return "EggModel4Json [model=" + model + ", device_revision="
				+ device_revision + ", soft_major=" + soft_major
				+ ", soft_minor=" + soft_minor + ", url=" + url + ", md5="
				+ md5 + ", description=" + description + ", force=" + force
				+ "]";
	}
	
	
}
