/*
 * Declares an empty class with only the implicit no-argument constructor.
 */
package com.zenlenia.destinyinventorymanager.dataModels;

public class VaultLoadoutInfo
{
}
