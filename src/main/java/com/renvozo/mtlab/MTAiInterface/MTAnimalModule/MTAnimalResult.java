package com.renvozo.mtlab.MTAiInterface.MTAnimalModule;


// Data holder of the AI engine SDK: the values the detector modules read and write.
public class MTAnimalResult {
    public MTAnimal[] animals;
}
