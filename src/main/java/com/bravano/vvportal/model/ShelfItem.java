package com.bravano.vvportal.model;

public class ShelfItem {
}
