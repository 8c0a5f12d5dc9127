/*
 * Declares an empty public class with no fields or methods.
 */
package com.zallalin.aplication.template.collage;

public class CollageTemplates {
}
