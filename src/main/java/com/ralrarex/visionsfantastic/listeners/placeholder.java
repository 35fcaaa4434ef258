package com.ralrarex.visionsfantastic.listeners;

public class placeholder {}
