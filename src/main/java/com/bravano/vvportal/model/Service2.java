package com.bravano.vvportal.model;

public class Service2 {
}
