/*
 * Declares a class with no properties, so every instance carries no data.
 */
package com.valdevik.kcsz.bean

class EmptyBean()
