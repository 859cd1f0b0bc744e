package io.belriza.log

/** This package's names for the SDK's one logger and its fields. */
typealias Logger = io.belriza.Logger

typealias LoggerFields = io.belriza.LoggerFieldsBuilder
