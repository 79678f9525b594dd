package com.renvozo.mtlab.MTAiInterface.MTDenseHairModule;


// Data holder of the AI engine SDK: the values the detector modules read and write.
public class MTDenseHairResult {
}
