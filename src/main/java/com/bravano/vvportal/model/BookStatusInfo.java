package com.bravano.vvportal.model;

public class BookStatusInfo {
}
