package com.bravano.vvportal.model;

public class Message2 {
}
