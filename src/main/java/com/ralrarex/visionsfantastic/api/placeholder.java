/*
 * Empty class with no members, giving the api package a type.
 */
package com.ralrarex.visionsfantastic.api;

public class placeholder {
}
