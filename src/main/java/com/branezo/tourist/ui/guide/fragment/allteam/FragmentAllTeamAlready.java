/*
 * Declares an empty public class with no fields or methods.
 */
package com.branezo.tourist.ui.guide.fragment.allteam;

public class FragmentAllTeamAlready
{
}
