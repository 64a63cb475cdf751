package com.bravano.vvportal.model;

public class BookItem extends Accessory {
}
