/*
 * Declares an empty class with no fields, members or behavior of its own.
 */
package com.normezo.pay.web

class CityInfoEntity
