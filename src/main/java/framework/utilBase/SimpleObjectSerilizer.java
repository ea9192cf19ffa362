/*
 * Turns Serializable objects into Base64 text through Java serialization and back, and keeps that
 * text in private SharedPreferences files named by nodeName, under key. serializeObject stores the
 * output of serializeObjectToString and commits it synchronously. deserializeObject reads the
 * string back and decodes it the same way deserializeObjectFromString does, and clear removes the
 * key. Failures are printed and reported as false or null instead of being thrown.
 */
package framework.utilBase;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class SimpleObjectSerilizer 
{
	/**
	 * Java-serializes the object and Base64-encodes it with DEFAULT flags, so the text contains
	 * line breaks. The object graph must be Serializable. Write failures are logged and return null.
	 */
	public static String serializeObjectToString(Object object)
	{
		ByteArrayOutputStream baos =new ByteArrayOutputStream();
		ObjectOutputStream oos = null;
		try 
		{
			oos = new ObjectOutputStream(baos);
		} 
		catch (IOException e1)
		{
			e1.printStackTrace();
		}
		try 
		{
			oos.writeObject(object);
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			return null;
		}
		String productBase64 = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
		return productBase64;
	}
	/**
	 * Returns false for a null context, nodeName or key, or when serialization fails. commit
	 * blocks until the write finishes and returns its outcome.
	 */
	public static boolean serializeObject(Context context,String nodeName,String key,Object object)
	{
		boolean committed = false;
		if(context!= null && nodeName != null && key != null )
		{
			String productBase64 = serializeObjectToString(object);
			if(productBase64 != null)
			{
				SharedPreferences shared = context.getSharedPreferences(nodeName,Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = shared.edit();
				editor.putString(key,productBase64);
				committed = editor.commit();
			}
		}
		return committed;
	}
	/**
	 * Returns null when the key is absent, when the stored class is not on the classpath, or when
	 * the bytes are not a valid serialization stream. The getString default of null marks an
	 * absent key.
	 */
	public static Object deserializeObject(Context context,String nodeName,String key)
	{
		Object object = null;
		if(context!= null && nodeName != null && key != null )
		{
			SharedPreferences shared = context.getSharedPreferences(nodeName,Context.MODE_PRIVATE);
			String objBase64Str= shared.getString(key,null);
			if(objBase64Str != null)
			{
			    // Malformed Base64 makes decode throw IllegalArgumentException, which the catches
			    // below do not handle.
			    byte[] base64Bytes = Base64.decode(objBase64Str.getBytes(), Base64.DEFAULT);
			    ByteArrayInputStream  bais = new ByteArrayInputStream(base64Bytes);
				try 
				{
					ObjectInputStream ois = new ObjectInputStream(bais);
					try 
					{
						 object = ois.readObject();
					} 
					catch (ClassNotFoundException e) 
					{
						e.printStackTrace();
					}
				} 
				catch (StreamCorruptedException e) 
				{
					e.printStackTrace();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
		}
		return object;
	}
	/**
	 * Decodes the same way as deserializeObject but without the preferences lookup. Null text
	 * gives null.
	 */
	public static Object deserializeObjectFromString(String objBase64Str)
	{
		Object object = null;
			if(objBase64Str != null)
			{
			    byte[] base64Bytes = Base64.decode(objBase64Str.getBytes(), Base64.DEFAULT);
			    ByteArrayInputStream  bais = new ByteArrayInputStream(base64Bytes);
				try 
				{
					ObjectInputStream ois = new ObjectInputStream(bais);
					try 
					{
						 object = ois.readObject();
					} 
					catch (ClassNotFoundException e) 
					{
						e.printStackTrace();
					}
				} 
				catch (StreamCorruptedException e) 
				{
					e.printStackTrace();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
		return object;
	}
	
	/**
	 * Removing a key that is not present is not treated as an error; the result is whatever commit
	 * returns.
	 */
	public static boolean clear(Context context,String nodeName,String key)
	{
		boolean committed = false;
		if(context!= null && nodeName != null && key != null )
		{
			SharedPreferences shared = context.getSharedPreferences(nodeName,Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = shared.edit();
			editor.remove(key);
			committed = editor.commit();
		}
		return committed;
	}
}
