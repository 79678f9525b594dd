package com.renvozo.mtlab.MTAiInterface.MTFaceHDModule;


// Data holder of the AI engine SDK: the values the detector modules read and write.
public class MTFaceHDResult {
}
