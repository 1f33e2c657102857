/*
 * Declares an empty class, so its instances carry no data.
 */
package com.solrerex.bean.child;

public class FogTokenBean {
}
