package com.renvozo.mtee;

/** Which faces an avatar applies to: their face ids and a gender type. */
public class MTEEFaceLimitRule {

    public int[] faceIds;
    public int faceGenderType;
}
