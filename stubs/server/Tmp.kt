package server
internal fun StubServer.babyRoutes() {}
internal fun StubServer.newsRoutes() {}
