/*
 * Declares an empty public class with no fields or methods, so it carries no behavior.
 */
package com.zalrira.zalrira.ComunidadZALRIRA.Directory;

public class DirectoryAdapter
{
}
