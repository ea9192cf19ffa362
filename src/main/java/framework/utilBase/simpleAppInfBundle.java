/*
 * A Serializable record that describes an app entry by name, type and target Class, with
 * description left null.
 */
package framework.utilBase;

import java.io.Serializable;

/**
 * 应用信息对象
 *
 */
public class simpleAppInfBundle implements Serializable
{
	/**
	 * A fixed serialVersionUID keeps stored instances readable across rebuilds as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = -1884505409L;


	public simpleAppInfBundle(String name, int type, Class<?> classType)
	{
		this.name = name;
		description=null;
		this.type = type;
		this.classType = classType;
	}

	public String name=null;
	public String description=null;
	/**
	 * -1 is only the field default; the one constructor always overwrites it.
	 */
	public int    type=-1;
	public Class<?> classType = null;

}
