package com.belrarix.drivingroutefinder.util;

public class GeoMath {
	
	public static float radiansToDegrees(float angle){
		return angle * 180/3.141592F;
	}
	
	// Fractional part of value/modulo (rounded towards negative infinity), scaled back by modulo
	public static float floatModulo(float value,float modulo){
		float quotient = value/modulo;
		// For example, floatModulo(-30, 360) gives a quotient of -0.0833, which floors to -1, so
		// the result is 330.
		return (quotient - (int) Math.floor(quotient)) * modulo;
	}
}
