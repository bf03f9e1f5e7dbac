package com.talmetia.oldmike.bus;

/**
 * Broadcasted when groupcode is created
 */
public class CreatedGroupCode {
}
