package com.bravano.vvportal.model;

public class ExtraBook {
}
