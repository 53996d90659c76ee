/*
 * Declares an empty class with no fields or methods.
 */
package com.lorlemex.gxexapp.entity;

public class PartyEntuty {

}
