package com.renvozo.mtlab.MTAiInterface.MTDL3DModule;


// Data holder of the AI engine SDK: the values the detector modules read and write.
public class MTDL3DResult {
    public MTDL3D[] dl3ds;
}
