-- Bundled database "ifa": the build runs this script through sqlite3 into the asset ifaa.sqlite.
-- A small sample for running the app, not a clinical reference.
-- The lists drop the last two medicines and the last two FAE partners, so LCM and OXC close the table.

CREATE TABLE medicamentos (
	id INTEGER PRIMARY KEY,
	nombre TEXT,
	nombre_largo TEXT,
	ruta TEXT,
	"union" TEXT,
	formula TEXT,
	imagen TEXT,
	indicacion TEXT,
	dosis TEXT,
	mecanismo TEXT,
	metabolismo TEXT,
	grupo INTEGER
);

INSERT INTO medicamentos VALUES
(1, 'CBZ', 'Carbamazepina', 'Oral', 'Unión a proteínas: 75%', 'C15H12N2O', 'CBZ.png', 'Crisis focales y generalizadas tónico-clónicas', '400-1200 mg/día', 'Bloqueo de canales de sodio', 'Hepático (CYP3A4), inductor enzimático', 1),
(2, 'VPA', 'Ácido valproico', 'Oral, IV', 'Unión a proteínas: 90%', 'C8H16O2', 'VPA.png', 'Crisis generalizadas y focales', '500-2500 mg/día', 'Varios: sodio, calcio T, GABA', 'Hepático, inhibidor enzimático', 1),
(3, 'LTG', 'Lamotrigina', 'Oral', 'Unión a proteínas: 55%', 'C9H7Cl2N5', 'LTG.png', 'Crisis focales y generalizadas', '100-400 mg/día', 'Bloqueo de canales de sodio', 'Hepático (glucuronidación)', 2),
(4, 'LEV', 'Levetiracetam', 'Oral, IV', 'Unión a proteínas: <10%', 'C8H14N2O2', 'LEV.png', 'Crisis focales, mioclónicas y generalizadas', '1000-3000 mg/día', 'Unión a la proteína SV2A', 'Renal, sin metabolismo hepático relevante', 2),
(5, 'TPM', 'Topiramato', 'Oral', 'Unión a proteínas: 15%', 'C12H21NO8S', '', 'Crisis focales y generalizadas', '200-400 mg/día', 'Varios: sodio, GABA, AMPA', 'Renal en su mayor parte', 2),
(6, 'LCM', 'Lacosamida', 'Oral, IV', 'Unión a proteínas: <15%', 'C13H18N2O3', 'LCM.png', 'Crisis focales', '200-400 mg/día', 'Inactivación lenta de canales de sodio', 'Hepático y renal', 3),
(7, 'OXC', 'Oxcarbazepina', 'Oral', 'Unión a proteínas: 40%', 'C15H12N2O2', 'OXC.png', 'Crisis focales', '600-2400 mg/día', 'Bloqueo de canales de sodio', 'Hepático, inductor débil', 1);

-- Effect of idFaeA on the levels of idFaeB; both directions of each pair, ordered by idFaeA and idFaeB.
CREATE TABLE interaccionFaeFae (
	idFaeA INTEGER,
	idFaeB INTEGER,
	interaccionFaeAFaeB TEXT
);

INSERT INTO interaccionFaeFae VALUES
(1, 2, '↓'), (1, 3, '↓'), (1, 4, '='), (1, 5, '↓'), (1, 6, '↓'), (1, 7, '='),
(2, 1, '↑'), (2, 3, '↑↑'), (2, 4, '='), (2, 5, '='), (2, 6, '='), (2, 7, '?'),
(3, 1, '='), (3, 2, '='), (3, 4, '='), (3, 5, '='), (3, 6, '='), (3, 7, '='),
(4, 1, '='), (4, 2, '='), (4, 3, '='), (4, 5, '='), (4, 6, '='), (4, 7, '='),
(5, 1, '='), (5, 2, '?'), (5, 3, '='), (5, 4, '='), (5, 6, '='), (5, 7, '='),
(6, 1, '='), (6, 2, '='), (6, 3, '='), (6, 4, '='), (6, 5, '='), (6, 7, '='),
(7, 1, '='), (7, 2, '='), (7, 3, '↓'), (7, 4, '='), (7, 5, '='), (7, 6, '=');

-- Effect of each medicine (a column per medicine nombre) on the drug of each row.
CREATE TABLE interaccionesNor (
	id INTEGER PRIMARY KEY,
	tipo TEXT,
	nombre TEXT,
	LCM TEXT,
	CBZ TEXT,
	VPA TEXT,
	LTG TEXT,
	LEV TEXT,
	TPM TEXT,
	OXC TEXT
);

INSERT INTO interaccionesNor VALUES
(1, 'Anticonceptivos orales', 'Etinilestradiol', '=', '↓', '=', '↓', '=', '↓', '↓'),
(2, 'Anticonceptivos orales', 'Levonorgestrel', '?', '↓', '=', '↓', '=', '=', '↓'),
(3, 'Anticoagulantes', 'Warfarina', '=', '↓', '↑', '=', '=', '=', '?'),
(4, 'Antidepresivos', 'Sertralina', '=', '↓', '=', '=', '=', '=', '='),
(5, 'Anticoagulantes', 'Apixabán', '?', '↓', '=', '=', '=', '=', '?');
