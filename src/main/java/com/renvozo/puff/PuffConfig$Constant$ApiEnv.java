package com.renvozo.puff;

/**
 * Which policy API the uploads ask for tokens (PolicyTokenFetcher.buildApiBaseUrl).
 */
public enum PuffConfig$Constant$ApiEnv {
    Normal, STARII, EVELAB
}
